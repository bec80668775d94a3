/*
 * Builds, moves, collides and draws a short-lived group of enemy attack pieces. layout fills
 * pieces according to whether there is an owner, the owner's actorType and kind, and calls
 * createPiece for each piece to set its start position, lifetime in ticks, direction and per-tick
 * velocity. Each update call counts every piece's life down and moves it, and when needsCheck is
 * set it tests the piece against units or the player to deal damage or heal. draw renders only
 * pieces with life left, and once an update finds none alive the group is finished and draws
 * nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//enemy attack object class composed by multiple frames
public class EnemyGroup {

	public static final byte TYPE_SNAKE = 0;
	public static final byte TYPE_BLINK = 1;

	static byte[] sequence = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
	static int[] cosTable = { 1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256, 0, 256, 500, 707, 866, 966 };
	static int[] sinTable = { 0, 256, 500, 707, 866, 966, 1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256 };

	/**
	 * TYPE_SNAKE, TYPE_BLINK or 2; together with the owner's actorType it selects every layout,
	 * motion, collision and drawing branch.
	 */
	int kind;
	/**
	 * Per-piece state: width and height hold the piece's x and y, gapX its remaining life in
	 * ticks, offsetY the ticks elapsed, offsetX its direction, marginLeft and marginTop its
	 * velocity, and x and y its acceleration.
	 */
	LayoutParams[] pieces;
	Image image;
	byte anchor;
	/**
	 * Null selects the ambient snake formation; otherwise owner.actorType chooses the behavior.
	 */
	Actor owner;
	boolean finished;
	boolean hidden;
	/**
	 * Size of one piece, used for drawing and as the piece rectangle in the overlap tests.
	 */
	int width;
	int height;

	boolean fresh;
	/**
	 * Gates the collision pass in update; for actorType 5 or 14 it turns on only when a falling
	 * blink piece lands.
	 */
	boolean needsCheck;

	/**
	 * Pieces are built at once by layout, so owner, kind and width/height are assigned first,
	 * since layout and createPiece read them.
	 */
	public EnemyGroup(Actor owner, int kind, Image image, int x, int y, int width, int height)
	{
		this.owner = owner;
		this.kind = kind;
		this.image = image;
		finished = false;

		this.width = width;
		this.height = height;

		layout(x, y);
	}

	public void layout(int x, int y)
	{
		int i;
		int pieceCount;
		if (owner == null)
		{
			fresh = true;
			needsCheck = false;
			switch (kind)
			{
			case TYPE_SNAKE:
			{
				// Yields 1, 3 or 5 pieces, matching the three formations below.
				pieceCount = Math.abs(GameCanvas.random.nextInt()) % 3 * 2 + 1;
				pieces = new LayoutParams[pieceCount];
				// Dir 2 pieces start one game width to the right of x and travel left across the
				// view.
				int baseX = x + GameCanvas.defaultGameWidth;
				// gameHeight must exceed 60, or the modulo throws. The result is y plus 10 to
				// gameHeight - 51.
				int baseY = y + Math.abs(GameCanvas.random.nextInt()) % (GameCanvas.gameHeight - 60) + 10;
				int dir = 2;
				// Three of the eight low-bit values choose dir 4 instead, starting one piece width
				// left of x and travelling right.
				if ((Math.abs(GameCanvas.random.nextInt()) & 7) < 3)
				{
					dir = 4;
					baseX = x - width;
				}
				if (pieceCount == 1)
				{
					pieces[0] = createPiece(dir, baseX, baseY);
					// padding is later passed as the transform argument when drawing, so a dir 4
					// piece is drawn with transform 2.
					pieces[0].padding = 0;

					if (dir == 4)
					{
						pieces[0].padding = 2;
					}
				}
				else if (pieceCount == 3)
				{
					// Offsets from the lead piece; for dir 4 the x offsets are subtracted, so the
					// formation is mirrored and the followers stay behind the lead.
					int[] formationX = { 0, 44, 67 };
					int[] formationY = { 0, 9, 3 };
					for (i = 0; i < pieceCount; i++)
					{
						if (dir == 2)
						{
							pieces[i] = createPiece(dir, baseX + formationX[i], baseY + formationY[i]);
							pieces[i].padding = 0;

							if (i == 0)
							{
								pieces[i].padding = 2;
							}
						}
						else
						{
							pieces[i] = createPiece(dir, baseX - formationX[i], baseY + formationY[i]);
							pieces[i].padding = 2;

							if (i == 0)
							{
								pieces[i].padding = 0;
							}
						}
					}
				}
				else if (pieceCount == 5)
				{
					int[] formationX = { 0, 15, 76, 52, 35 };
					int[] formationY = { 0, 7, -1, 7, 18 };
					for (i = 0; i < pieceCount; i++)
					{
						if (dir == 2)
						{
							pieces[i] = createPiece(dir, baseX + formationX[i], baseY + formationY[i]);
							pieces[i].padding = 0;

							// The first two pieces get the other transform from the rest of the
							// formation.
							if (i < 2)
							{
								pieces[i].padding = 2;
							}
						}
						else
						{
							pieces[i] = createPiece(dir, baseX - formationX[i], baseY + formationY[i]);
							pieces[i].padding = 2;

							if (i < 2)
							{
								pieces[i].padding = 0;
							}
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
		else
		{
			switch (owner.actorType)
			{
			case 0:
			{
				fresh = true;
				needsCheck = true;
				switch (kind)
				{
				case TYPE_SNAKE:
					// eight segments placed on a ring around the given point
					pieces = new LayoutParams[8];
					// Half-size offsets so the ring is centred on x, y rather than on the pieces'
					// top-left corners.
					int startX = -(width >> 1);
					int startY = -(height >> 1);
					int pieceWidth = 30;
					int[] ringX = { 0, 7, 10, 7, 0, -7, -10, -7 };
					int[] ringY = { -10, -7, 0, 7, 10, 7, 0, -7 };
					for (i = 0; i < 8; i++)
					{
						// Ring offsets are tenths of pieceWidth: i = 0 lands 30 px above, i = 1 at
						// 21 px right and 21 px up, since 30 * 7 / 10 = 21. Dir 0 matches no case
						// in createPiece, so these pieces start with zero velocity.
						pieces[i] = createPiece(0, x + startX + pieceWidth * ringX[i] / 10, y + startY + pieceWidth * ringY[i] / 10);
					}
					break;
				case TYPE_BLINK:
				case 2:
					pieces = new LayoutParams[1];
					pieces[0] = createPiece(owner.direction, x, y);
					break;
				default:
					break;
				}
				break;
			}
			case 5:
			case 14:
				fresh = true;
				needsCheck = false;
				if (kind == TYPE_SNAKE)
				{
					// One to three pieces start at the same point; createPiece scatters each one
					// with random offsets.
					pieceCount = Math.abs(GameCanvas.random.nextInt()) % 3 + 1;
					pieces = new LayoutParams[pieceCount];
					for (i = 0; i < pieceCount; i++)
					{
						pieces[i] = createPiece(1, x, y);
					}
				}
				else if (kind == TYPE_BLINK)
				{
					pieces = new LayoutParams[1];
					pieces[0] = createPiece(1, x, y);
				}
				break;
			case 23:
			case 41:
			case 42:
				fresh = true;
				needsCheck = true;
				pieces = new LayoutParams[1];
				pieces[0] = createPiece(owner.direction, x, y);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Builds one piece; width and height here are the starting x and y, not a size. The owner and
	 * kind branches set position, speed, lifetime gapX and direction, and the final switch turns
	 * dir and speed into a per-tick step.
	 */
	public LayoutParams createPiece(int dir, int width, int height)
	{
		int yInc = 0;
		int xInc = 0;
		LayoutParams piece = new LayoutParams();
		int speed = 0;

		if (owner == null)
		{
			switch (kind)
			{
			case TYPE_SNAKE:
				piece.width = width;
				piece.height = height;
				speed = 1;
				if (dir == 2)
				{
					// Life is the ticks needed at speed 1 to move from the start until the piece
					// is one group width past x 0: a piece starting at 300 with width 40 lives 340
					// ticks.
					piece.gapX = (piece.width + this.width) / speed;
				}
				else
				{
					// Moving right, it lives until it reaches mapPixelW: a start of -40 with
					// mapPixelW 480 gives 520 ticks.
					piece.gapX = (GameScreen.mapPixelW - piece.width) / speed;
				}
				piece.offsetX = dir;
				break;
			default:
				break;
			}
		}
		else
		{
			switch (owner.actorType)
			{
			case 0:
				switch (kind)
				{
				case TYPE_SNAKE:
					piece.width = width;
					piece.height = height;
					speed = 2;
					// Random starting animation frame, 0 to 3.
					piece.alignment = Math.abs(GameCanvas.random.nextInt()) & 3;
					piece.gapX = 10;
					piece.offsetX = dir;
					break;
				case TYPE_BLINK:
					piece.width = width;
					piece.height = height;
					speed = 16;
					piece.gapX = 8;
					piece.offsetX = dir;
					break;
				case 2:
					piece.width = width;
					piece.height = height;
					speed = 12;
					piece.gapX = 8;
					piece.offsetX = dir;
					break;
				default:
					break;
				}
				break;
			case 5:
			case 14:
			{
				int steps = 10;
				// speedH is 6, growth is 0 to 9 and rise 0 to 3, so a piece is shifted up to 54 px
				// right and up to 15 px up, and a snake piece lives 20 to 29 ticks.
				int speedH = 60 / steps;
				int growth = Math.abs(GameCanvas.random.nextInt() % steps);
				int rise = Math.abs(GameCanvas.random.nextInt() % 4);
				piece.width = width + speedH * growth;
				piece.height = height - 5 * rise;
				if (kind == TYPE_SNAKE)
				{
					speed = 2;
					piece.alignment = Math.abs(GameCanvas.random.nextInt() % 3);
					piece.gapX = 20 + 3 * rise;
				}
				else if (kind == TYPE_BLINK)
				{
					speed = 2;
					// An acceleration of 2 added to marginTop on each update, so the piece falls
					// ever faster: starting from a step of 2 it moves 4, 6, then 8 px on
					// successive ticks.
					piece.y = 2;
					piece.gapX = 50;
				}
				break;
			}
			case 23:
			case 41:
			case 42:
				piece.width = width;
				piece.height = height;
				speed = 10;
				piece.gapX = 8;
				piece.offsetX = dir;
				break;
			default:
				break;
			}
		}

		// Dir 1 to 4 are down, left, up and right at full speed; 5 to 8 are diagonals scaled by
		// 7/10, and 9 to 16 are slants scaled by 4/10 and 9/10. Integer division truncates, so at
		// speed 2 a diagonal step is -14 / 10 = -1, and at speed 10 dir 9 steps -4 in x and 9 in
		// y. Any other dir leaves a zero step.
		switch (dir)
		{
		case 1:
			xInc = 0;
			yInc = speed;
			break;
		case 2:
			xInc = -speed;
			yInc = 0;
			break;
		case 3:
			xInc = 0;
			yInc = -speed;
			break;
		case 4:
			xInc = speed;
			yInc = 0;
			break;
		case 5:
			xInc = -speed * 7 / 10;
			yInc = -speed * 7 / 10;
			break;
		case 6:
			xInc = speed * 7 / 10;
			yInc = -speed * 7 / 10;
			break;
		case 7:
			xInc = -speed * 7 / 10;
			yInc = speed * 7 / 10;
			break;
		case 8:
			xInc = speed * 7 / 10;
			yInc = speed * 7 / 10;
			break;
		case 9:
			xInc = -speed * 4 / 10;
			yInc = speed * 9 / 10;
			break;
		case 10:
			xInc = -speed * 9 / 10;
			yInc = -speed * 4 / 10;
			break;
		case 11:
			xInc = speed * 4 / 10;
			yInc = -speed * 9 / 10;
			break;
		case 12:
			xInc = speed * 9 / 10;
			yInc = speed * 4 / 10;
			break;
		case 13:
			xInc = -speed * 9 / 10;
			yInc = speed * 4 / 10;
			break;
		case 14:
			xInc = -speed * 4 / 10;
			yInc = -speed * 9 / 10;
			break;
		case 15:
			xInc = speed * 9 / 10;
			yInc = -speed * 4 / 10;
			break;
		case 16:
			xInc = speed * 4 / 10;
			yInc = speed * 9 / 10;
			break;
		default:
			break;
		}

		// marginLeft takes the x step and is added to width, the x position, each tick, so a dir 2
		// piece moves toward smaller width by speed, and a dir 4 piece toward larger width.
		piece.marginLeft = xInc;
		piece.marginTop = yInc;

		return piece;
	}

	/**
	 * Advances every live piece by one tick. finished is set first and cleared by any piece with
	 * life left, so the group reports finished on the first call that finds every gapX at zero.
	 */
	public void update()
	{
		if (!finished)
		{
			finished = true;
			if (pieces != null && pieces.length > 0)
			{
				// Captured before the loop so the last snake segment eases toward the first
				// segment's position from before this tick, since piece 0 has already moved by the
				// time the last one is reached.
				int firstX = pieces[0].width;
				int firstY = pieces[0].height;

				for (int i = 0; i < pieces.length; ++i)
				{
					if (pieces[i] != null && pieces[i].gapX > 0)
					{
						finished = false;
						// The tick count offsetY drives frame choice and the every-other-tick
						// jitter and flicker.
						--pieces[i].gapX;
						++pieces[i].offsetY;
						// Acceleration is added to velocity before the position moves, so the new
						// velocity applies on the same tick.
						pieces[i].marginLeft += pieces[i].x;
						pieces[i].marginTop += pieces[i].y;
						if (owner == null)
						{
							switch (kind)
							{
							case TYPE_SNAKE:
								pieces[i].width += pieces[i].marginLeft;
								if ((pieces[i].offsetY & 1) == 0)
								{
									// On even ticks y drifts by -1, 0 or 1, since nextInt() % 2
									// keeps the sign of a negative value.
									pieces[i].height += GameCanvas.random.nextInt() % 2;
								}
								break;
							default:
								break;
							}
						}
						else
						{
							switch (owner.actorType)
							{
							case 0:
								switch (kind)
								{
								case TYPE_SNAKE:
									// each segment eases toward the next one, the last toward the first
									if (i != pieces.length - 1)
									{
										// Addition binds tighter than the shift, so this is the
										// midpoint: positions 40 and 60 give 50.
										pieces[i].width = pieces[i].width + pieces[i + 1].width >> 1;
										pieces[i].height = pieces[i].height + pieces[i + 1].height >> 1;
									}
									else
									{
										pieces[i].width = pieces[i].width + firstX >> 1;
										pieces[i].height = pieces[i].height + firstY >> 1;
									}
									break;
								default:
									pieces[i].width += pieces[i].marginLeft;
									pieces[i].height += pieces[i].marginTop;
									break;
								}
								break;
							case 5:
							case 14:
								if (kind == TYPE_SNAKE)
								{
									pieces[i].width += GameCanvas.random.nextInt() % 2;
								}

								// A falling blink piece stops when its next step would pass the
								// owner's bottom edge; from then on needsCheck lets it heal the
								// player on overlap.
								if (kind == TYPE_BLINK && pieces[i].height + pieces[i].marginTop > owner.posY + owner.frameOffsetY + owner.frameHeight)
								{
									pieces[i].marginTop = 0;
									pieces[i].y = 0;
									fresh = false;
									needsCheck = true;
								}

								pieces[i].height += pieces[i].marginTop;
								break;
							default:
								pieces[i].width += pieces[i].marginLeft;
								pieces[i].height += pieces[i].marginTop;
								break;
							}
						}

						if (needsCheck && owner != null)
						{
							switch (owner.actorType)
							{
							case 0:
								switch (kind)
								{
								case TYPE_BLINK:
								case 2:
									// Index 0 of activeIndexList is skipped, and units on the
									// hostage lane, or with kind 100 or more, or with group 10 or
									// more, are never hit.
									for (int u = 1; u < GameScreen.unitCount; ++u)
									{
										Actor unit = GameScreen.units[GameScreen.activeIndexList[u]];
										boolean hit = false;
										int damage = 0;
										if (unit != null && unit.lane != AppMain.screen.hostageIndex && unit.kind < 100 && unit.group < 10)
										{
											if (kind == TYPE_BLINK)
											{
												damage = 20;
												// Beams of direction 1 or 3 are horizontal lines at
												// the piece's y, hitting units whose height spans
												// that y; other directions are vertical lines at its
												// x, matching how draw fills them.
												if (pieces[i].offsetX == 1 || pieces[i].offsetX == 3)
												{
													if (unit.posY + unit.frameDy[unit.curFrame] < pieces[i].height && unit.posY + unit.frameDy[unit.curFrame] + unit.heights[unit.curFrame] > pieces[i].height)
													{
														hit = true;
													}
												}
												else if (unit.posX + unit.drawDxCur[unit.curFrame] < pieces[i].width && unit.posX + unit.drawDxCur[unit.curFrame] + unit.widths[unit.curFrame] > pieces[i].width)
												{
													hit = true;
												}
											}
											else if (kind == 2)
											{
												damage = 30;
												int dir = pieces[i].offsetX;
												byte[][] offsets = GameScreen.player.hitDx;
												// Direction 4 reuses the direction 2 group data with
												// the normal x offsets, while 2 takes altHitDx;
												// groups is indexed by direction - 1, so only
												// directions 1 to 4 reach a valid entry.
												if (pieces[i].offsetX == 4)
												{
													dir = 2;
												}
												if (pieces[i].offsetX == 2)
												{
													offsets = GameScreen.player.altHitDx;
												}
												int[] groups = { 18, 35, 26 };
												int group = groups[dir - 1];
												int frame = unit.curFrame;

												// A hit is recorded as soon as any part rectangle of
												// the group overlaps the unit's current frame
												// rectangle.
												for (int part = 0; part < GameScreen.player.partCount[group]; ++part)
												{
													int partId = GameScreen.player.partIds[group][part] - 1;
													if (GameScreen.rectOverlap(unit.posX + unit.drawDxCur[frame], unit.posY + unit.frameDy[frame], unit.widths[frame], unit.heights[frame],
															pieces[i].width + offsets[group][part], pieces[i].height + GameScreen.player.hitDy[group][part], GameScreen.player.partWidth[partId],
															GameScreen.player.partHeight[partId]))
													{
														hit = true;
														break;
													}
												}
											}

											if (hit && unit.actionType != 12 && unit.flinchFlag == 1 && Actor.attackTable[unit.actionType])
											{
												if (unit.kind == 100)
												{
													++unit.idleTicks;
													if (unit.actionType != 8)
													{
														unit.changeState((byte) 8);
													}
												}
												else
												{
													AppMain.screen.damageActor(unit, damage, 0);
												}
											}
										}
									}
									break;
								default:
									break;
								}
								break;
							case 5:
							case 14:
								// On overlap the player is healed by 10 and the piece's life is
								// set to zero, so it is neither moved nor drawn again and the heal
								// happens once.
								if (kind == TYPE_BLINK && GameScreen.rectOverlap(pieces[i].width, pieces[i].height, width, height, GameScreen.player.posX + GameScreen.player.frameOffsetX,
										GameScreen.player.posY + GameScreen.player.frameOffsetY, GameScreen.player.frameWidth, GameScreen.player.frameHeight))
								{
									GameScreen.healPlayer(10);
									pieces[i].gapX = 0;
								}
								break;
							case 23:
							case 41:
							case 42:
								// Life is not changed here, so the player is hit on every tick the
								// overlap lasts, with 5 and owner passed to playerHit.
								if (GameScreen.rectOverlap(GameScreen.player.posX + GameScreen.player.drawDxCur[GameScreen.player.curFrame], GameScreen.player.posY + GameScreen.player.frameDy[GameScreen.player.curFrame],
										GameScreen.player.widths[GameScreen.player.curFrame], GameScreen.player.heights[GameScreen.player.curFrame], pieces[i].width, pieces[i].height,
										width, height))
								{
									AppMain.screen.playerHit(5, owner);
								}
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Draws live pieces shifted by xShift, yShift; pieces with no life left are skipped, and
	 * nothing is drawn once finished.
	 */
	public void draw(Graphics g, int xShift, int yShift)
	{
		if (pieces == null || finished)
		{
			return;
		}

		for (int iter = 0; iter < pieces.length; ++iter)
		{
			if (pieces[iter] != null && pieces[iter].gapX > 0)
			{
				if (owner == null)
				{
					switch (kind)
					{
					case TYPE_SNAKE:
						// only draw segments that are on screen
						if (GameScreen.rectOverlap(0, 0, GameCanvas.defaultGameWidth, GameCanvas.gameHeight, pieces[iter].width + xShift, pieces[iter].height + yShift, width, height))
						{
							GameScreen.drawImageWithTransform(g, image, pieces[iter].width + xShift, pieces[iter].height + yShift, pieces[iter].padding);
						}
						break;
					default:
						break;
					}
					continue;
				}

				switch (owner.actorType)
				{
				case 0:
					switch (kind)
					{
					case TYPE_SNAKE:
						// Addition binds tighter than &, so the frame cycles 0 to 3 from a random
						// start: alignment 3 at tick 2 gives frame 1.
						int frame = pieces[iter].alignment + pieces[iter].offsetY & 3;
						GameScreen.drawFrame(g, image, pieces[iter].width + xShift, pieces[iter].height + yShift, frame, width, height, 0);
						break;
					case TYPE_BLINK:
						// The colour alternates each tick as gapX counts down, giving a flicker.
						if ((pieces[iter].gapX & 1) == 0)
						{
							g.setColor(12904191);
						}
						else
						{
							g.setColor(12367);
						}

						if (pieces[iter].offsetX == 1 || pieces[iter].offsetX == 3)
						{
							// Beam thickness shrinks with remaining life: gapX 8 draws 5 px, gapX
							// 1 draws 1 px.
							g.fillRect(0, pieces[iter].height + yShift, GameCanvas.defaultGameWidth, (pieces[iter].gapX >> 1) + 1);
						}
						else
						{
							g.fillRect(pieces[iter].width + xShift, 0, (pieces[iter].gapX >> 1) + 1, GameCanvas.gameHeight);
						}
						break;
					case 2:
						int direction = pieces[iter].offsetX;
						byte[] coords = GameScreen.player.defaultOffsets;
						byte[][] index = GameScreen.player.hitDx;
						int flip = 0;
						// Direction 4 uses the group data of direction 2 without the flip, while
						// direction 2 itself draws with transform 2 and the alternate offsets.
						if (pieces[iter].offsetX == 4)
						{
							direction = 2;
						}

						if (pieces[iter].offsetX == 2)
						{
							coords = GameScreen.player.altOffsets;
							index = GameScreen.player.altHitDx;
							flip = 2;
						}

						int[] group = { 18, 35, 26 };
						int groupIndex = group[direction - 1];
						GameScreen.drawTransformed(g, GameScreen.player.spriteSheet, GameScreen.player.srcX[groupIndex], GameScreen.player.srcY[groupIndex],
								GameScreen.player.srcW[groupIndex], GameScreen.player.srcH[groupIndex], flip,
								pieces[iter].width + xShift + coords[groupIndex], pieces[iter].height + yShift + GameScreen.player.offsetY[groupIndex]);
						int targetIndex = GameScreen.player.partIds[groupIndex][0] - 1;
						GameScreen.drawTransformed(g, GameScreen.player.partImage, GameScreen.player.partSrcX[targetIndex], GameScreen.player.partSrcY[targetIndex],
								GameScreen.player.partWidth[targetIndex], GameScreen.player.partHeight[targetIndex], flip,
								pieces[iter].width + xShift + index[groupIndex][0], pieces[iter].height + yShift + GameScreen.player.hitDy[groupIndex][0]);

						// The first part is always drawn, the remaining parts only on even ticks.
						for (int entry = 1; entry < GameScreen.player.partCount[groupIndex]; ++entry)
						{
							if (pieces[iter].offsetY % 2 == 0)
							{
								targetIndex = GameScreen.player.partIds[groupIndex][entry] - 1;
								GameScreen.drawTransformed(g, GameScreen.player.partImage, GameScreen.player.partSrcX[targetIndex], GameScreen.player.partSrcY[targetIndex],
										GameScreen.player.partWidth[targetIndex], GameScreen.player.partHeight[targetIndex], flip,
										pieces[iter].width + xShift + index[groupIndex][entry], pieces[iter].height + yShift + GameScreen.player.hitDy[groupIndex][entry]);
							}
						}

						byte[][] rendering = GameScreen.phantomAnimation.subPartDx;
						if (direction == 2)
						{
							rendering = GameScreen.phantomAnimation.subPartDxFlipped;
						}

						// Row picks one of two phantom frames per direction, alternating each
						// tick: direction 3 on an odd tick gives row 3 * 2 + 1 + 1 = 8.
						int row = (direction << 1) + 1 + (pieces[iter].offsetY & 1);
						if (GameScreen.phantomAnimation.subPartCount[row] != 0)
						{
							for (int segment = 0; segment < GameScreen.phantomAnimation.subPartCount[row]; ++segment)
							{
								targetIndex = GameScreen.phantomAnimation.subPartIds[row][segment] - 1;
								GameScreen.drawTransformed(g, GameScreen.phantomImage, GameScreen.phantomAnimation.subPartPosX[targetIndex], GameScreen.phantomAnimation.subPartPosY[targetIndex],
										GameScreen.phantomAnimation.subPartWidth[targetIndex], GameScreen.phantomAnimation.subPartHeight[targetIndex], flip,
										pieces[iter].width + xShift + rendering[row][segment], pieces[iter].height + yShift + GameScreen.phantomAnimation.subPartDy[row][segment]);
							}
						}
						break;
					default:
						break;
					}
					break;
				case 5:
				case 14:
					if (kind == TYPE_SNAKE)
					{
						// The frame cycles 0, 1, 2 as life counts down, starting from the piece's
						// random alignment.
						GameScreen.drawFrame(g, image, pieces[iter].width + xShift, pieces[iter].height + yShift, (pieces[iter].alignment + pieces[iter].gapX) % 3, width, height, 0);
					}
					else if (kind == TYPE_BLINK)
					{
						boolean blink = true;
						// Visible every tick until life drops below 25, then hidden when gapX is a
						// multiple of 4, and below 10 hidden on every even value, so the flicker
						// speeds up before the piece vanishes.
						if (pieces[iter].gapX < 10)
						{
							if ((pieces[iter].gapX & 1) == 0)
							{
								blink = false;
							}
						}
						else if (pieces[iter].gapX < 25 && (pieces[iter].gapX & 3) == 0)
						{
							blink = false;
						}

						if (blink)
						{
							GameScreen.drawImageWithTransform(g, image, pieces[iter].width + xShift, pieces[iter].height + yShift, 0);
						}
					}
					break;
				case 23:
				case 41:
				case 42:
					if (owner != null)
					{
						int dir = pieces[iter].offsetX;
						if (pieces[iter].offsetX == 4)
						{
							dir = 2;
						}

						int flt = 0;
						if (pieces[iter].offsetX == 2)
						{
							flt = 2;
						}

						// The source position comes from the owner's part row 23 + dir, so dir 1
						// uses row 24 and both 2 and 4 use row 25; the drawn size is the group's
						// width and height.
						GameScreen.drawTransformed(g, image, owner.partSrcX[owner.partIds[23 + dir][0] - 1], owner.partSrcY[owner.partIds[23 + dir][0] - 1], width, height, flt,
								pieces[iter].width + xShift, pieces[iter].height + yShift);
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
