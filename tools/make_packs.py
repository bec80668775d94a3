#!/usr/bin/env python3
"""Writes src/main/resources/co.pak (pictures, animations, text) and au.pak (sounds).

Every picture is a blank one-colour placeholder of the size the code needs, every sound is
silent. Run from the repository root: python3 tools/make_packs.py
"""
import struct
import zlib

OUT = "src/main/resources/"


def png(w, h, rgb, pad=0):
    # rgb is one colour, or a list of colours for frames of equal width side by side.
    frames = rgb if isinstance(rgb, list) else [rgb]
    raw = b"".join(b"\0" + b"".join(bytes(c) * (w // len(frames)) for c in frames) for _ in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    text = chunk(b"tEXt", b"c\0" + b" " * pad) if pad else b""
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + text + chunk(b"IEND", b""))


def lzss(data):
    # Literal-only LZSS: a flag byte of eight set bits before every eight bytes.
    out = bytearray(b"\x0a\x0b\x0c\x21")
    for i in range(0, len(data), 8):
        out += b"\xff" + data[i:i + 8]
    return bytes(out)


def anim(box, frames, seqs, parts):
    """box: (width, height) of the ground box; frames: dicts with src, size, at (draw offset),
    body (x, y, w, h) and hits [(part, dx, dy)]; seqs: lists of 1-based frame numbers;
    parts: (x, y, w, h) in the parts sheet."""
    fb = bytearray(struct.pack(">bbbbb", len(frames), 0, 0, box[0], box[1]))
    for f in frames:
        sx, sy = f["src"]
        w, h = f["size"]
        ax, ay = f.get("at", (0, 0))
        bx, by, bw, bh = f.get("body", (0, 0, w, h))
        fb += struct.pack(">HHbbbbbbbbbbbbb", sx, sy, w, h, bx, by, bw, bh, -ax, -ay, 0, 0, 0, 0, 0)
    sb = bytearray([len(seqs)])
    for s in seqs:
        sb += bytes([len(s)] + s)
    pb = bytearray([len(parts)] + [len(f.get("hits", [])) for f in frames])
    for f in frames:
        for p, dx, dy in f.get("hits", []):
            pb += struct.pack(">bbb", p, dx, dy)
    for x, y, w, h in parts:
        pb += struct.pack(">HHbb", x, y, w, h)
    return lzss(struct.pack(">HHHH", 0, len(fb), len(sb), len(pb)) + fb + sb + pb)


STAND = {"src": (0, 0), "size": (24, 32)}
BOB = dict(STAND, at=(0, 1))
LYING = {"src": (24, 0), "size": (32, 16), "at": (-4, 16)}
# Where a 12x10 strike part sits for the columns down, side (facing right) and up.
REACH = [(6, 30), (22, 10), (6, -8)]


def strike(col, part=1):
    return dict(STAND, hits=[(part, REACH[col][0], REACH[col][1])])


def player():
    frames = [dict(STAND) for _ in range(36)]
    frames[3:6] = [dict(BOB) for _ in range(3)]
    frames[27:30] = [dict(LYING) for _ in range(3)]
    for col, f in enumerate((18, 35, 26)):
        frames[f] = strike(col)
    hit = [19, 36, 27]
    seqs = [[c + 1] for c in range(3)] + [[c + 1, c + 4] for c in range(3)] * 2
    seqs += [[c + 1, hit[c], hit[c], c + 1] for c in range(3)]
    seqs += [[hit[c], hit[c], hit[c], c + 1] for c in range(3)]
    seqs += [[c + 1, hit[c], hit[c], hit[c]] for c in range(3)]
    seqs += [[1] * 8]
    seqs += [[c + 4] * 3 for c in range(3)]
    seqs += [[28 + c] * 8 for c in range(3)]
    seqs += [[c + 1] * 4 for c in range(3)]
    return anim((24, 32), frames, seqs, [(0, 0, 12, 10)])


def enemy(ranged):
    frames = [dict(STAND) for _ in range(27)]
    frames[3:6] = [dict(BOB) for _ in range(3)]
    frames[9:12] = [dict(LYING) for _ in range(3)]
    frames[24:27] = [strike(col) for col in range(3)]
    hit = [25, 26, 27]
    attack = [[c + 1] * 4 if ranged else [c + 1, hit[c], hit[c], c + 1] for c in range(3)]
    seqs = [[c + 1] for c in range(3)] + [[c + 1, c + 4] for c in range(3)] + attack
    seqs += [[c + 4] * 3 for c in range(3)]
    seqs += [[10 + c] * 4 for c in range(3)]
    seqs += [[c + 1] * 3 for c in range(3)]
    seqs += [[c + 1] * 4 for c in range(3)]
    seqs += [[10 + c] * 6 for c in range(3)]
    seqs += [[hit[c]] * 4 for c in range(3)]
    seqs += [[c + 1, hit[c], hit[c], hit[c]] for c in range(3)]
    return anim((24, 32), frames, seqs, [(0, 0, 12, 10)])


def overlay(count, spots):
    frames = [{"src": (0, 0), "size": (24, 32), "hits": [(1, x, y) for x, y in spots[i]]}
              if spots[i] else dict(STAND) for i in range(count)]
    return anim((24, 32), frames, [[1]], [(0, 0, 16, 16)])


BEHIND = [[(4, -14), (4, -18)], [(-14, 8), (-18, 8)], [(4, 30), (4, 34)]]

pictures = {
    "frame.png": (15, 15, (90, 50, 20)), "ico.png": (80, 36, [(60, 40, 90), (150, 30, 30)]),
    "icons.png": (72, 24, [(120, 200, 255), (120, 120, 255), (255, 230, 120)]), "pen.png": (60, 14, (150, 30, 30)),
    "ad.png": (9, 5, (255, 255, 0)), "close.png": (8, 8, (200, 60, 60)),
    "sld.png": (12, 12, (80, 160, 255)), "blood.png": (56, 28, (170, 0, 0)),
    "status.png": (16, 16, (255, 220, 0)), "fatal.png": (16, 16, (255, 60, 0)),
    "stars.png": (99, 16, (255, 255, 120)), "dust.png": (88, 18, (190, 170, 140)),
    "spark.png": (28, 13, (255, 240, 160)), "number.png": (57, 7, (255, 255, 255)),
    "mark.png": (16, 16, (255, 200, 0)), "strong.png": (20, 20, (255, 80, 0)),
    "fx0.png": (20, 20, (120, 200, 255)), "fx1.png": (30, 20, (200, 240, 255)),
    "fx2.png": (10, 50, (240, 250, 255)), "ov1.png": (16, 16, (160, 220, 255)),
    "ov2.png": (16, 16, (220, 160, 255)), "phantom.png": (16, 16, (120, 120, 255)),
    "ring.png": (64, 16, (255, 230, 120)), "bird.png": (12, 8, (40, 40, 40)),
    "pl.png": (56, 32, (40, 90, 220)), "plp.png": (12, 10, (250, 210, 170)),
    "ep.png": (12, 10, (120, 60, 30)), "e1.png": (56, 32, (200, 60, 60)),
    "e4.png": (56, 32, (200, 120, 40)), "e13.png": (56, 32, (150, 40, 150)),
    "e19.png": (56, 32, (60, 140, 60)), "e23.png": (56, 32, (100, 100, 100)),
    "boss.png": (56, 32, (120, 0, 0)), "box.png": (24, 24, (150, 100, 50)),
    "jar.png": (24, 24, (170, 130, 90)), "deb.png": (24, 8, (110, 70, 30)),
    "heal.png": (12, 12, (0, 220, 0)),
}

HELP = ("#Arrows or 2, 4, 6, 8 walk. 5 or fire strikes; press again during a strike for a"
        " chain of three. 1 starts the special move chosen at the start.\\nBreak crates and jars"
        " for food that heals. Defeat every enemy to clear the stage.\\nLeft soft key selects,"
        " right soft key goes back.")


def safe(data, grow):
    # No byte of an index length may be 13, the record separator.
    pad = 0
    while 13 in struct.pack(">I", len(grow(data, pad))):
        pad += 1
    return grow(data, pad)


def write(name, entries):
    index = bytearray()
    body = bytearray()
    for key, data in entries:
        index += struct.pack(">I", len(data)) + key.encode() + b"\r"
        body += data
    with open(OUT + name, "wb") as f:
        f.write(struct.pack(">III", 12 + len(index) + len(body), len(index), len(entries)) + index + body)


co = [(k, safe(v, lambda v, p: png(v[0], v[1], v[2], p))) for k, v in pictures.items()]
co += [(k, safe(v, lambda v, p: v + b"\0" * p)) for k, v in [
    ("pl.ani", player()), ("en.ani", enemy(False)), ("sh.ani", enemy(True)),
    ("ob.ani", anim((24, 24), [{"src": (0, 0), "size": (24, 24)}, {"src": (0, 0), "size": (24, 24), "at": (1, 0)}],
                    [[1], [2, 1, 2, 1]], [])),
    ("ov1.ani", overlay(3, BEHIND)), ("ov2.ani", overlay(3, [[(x + 4, y) for x, y in s] for s in BEHIND])),
    ("ph.ani", overlay(9, [[]] * 3 + [[(4, -6), (4, -2)], [(4, -10), (4, -4)], [(-6, 8), (-2, 8)],
                                      [(-10, 8), (-4, 8)], [(4, 34), (4, 30)], [(4, 38), (4, 32)]])),
    ("help", HELP.encode())]]
write("co.pak", co)

wav = b"RIFF" + struct.pack("<I", 36 + 800) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
wav += b"data" + struct.pack("<I", 800) + b"\x80" * 800
# A track with no notes that ends after four bars (delta 1536 ticks), so a loop takes 8 s.
midi = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", 5) + b"\x8c\x00\xff\x2f\x00"
write("au.pak", [("s0.wav", wav), ("s1.wav", wav), ("s2.wav", wav), ("bgm.mid", midi)])
