#!/usr/bin/env python3
"""Stand-in for the app's wallpaper and password-recovery server: makes its placeholder pictures.
png.py OUT.png WIDTH HEIGHT COLOR  -- one opaque solid-colour rectangle, e.g. png.py a.png 180 320 '#3F51B5'"""
import sys, zlib, struct
out, w, h, color = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4].lstrip('#')
pixel = bytes([int(color[0:2], 16), int(color[2:4], 16), int(color[4:6], 16)])
row = b'\x00' + pixel * w
def chunk(t, d):
    c = t + d
    return struct.pack('>I', len(d)) + c + struct.pack('>I', zlib.crc32(c) & 0xffffffff)
data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b'')
open(out, 'wb').write(data)
