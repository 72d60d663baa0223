#!/bin/sh
# Stand-in for the app's wallpaper and password-recovery server: remakes the placeholder files of its
# catalog (catalog.txt lists them) in this folder: solid-colour 180x320 PNG wallpapers with 90x160
# thumbnails, and one 1 s solid-colour H.264/AAC MP4 (a 440 Hz tone, so it "has sound") with its thumbnail.
# Needs python3 and ffmpeg.
set -e
cd "$(dirname "$0")"
for pair in 1001:#F44336 1002:#E91E63 1004:#9C27B0 1005:#673AB7 1006:#3F51B5 1007:#2196F3 1008:#03A9F4 \
            1009:#009688 1010:#4CAF50 1011:#8BC34A 1012:#FFC107 1013:#FF9800 1014:#795548; do
    id=${pair%%:*}; color=${pair#*:}
    python3 png.py "$id.png" 180 320 "$color"
    python3 png.py "${id}_thumb.png" 90 160 "$color"
done
ffmpeg -v error -y -f lavfi -i color=c=blue:s=160x284:d=1:r=15 -f lavfi -i sine=frequency=440:duration=1 \
    -c:v libx264 -preset veryslow -crf 35 -pix_fmt yuv420p -c:a aac -b:a 24k -shortest \
    -movflags +faststart -map_metadata -1 -fflags +bitexact 1003.mp4
ffmpeg -v error -y -i 1003.mp4 -frames:v 1 -vf scale=90:160 -map_metadata -1 -fflags +bitexact 1003_thumb.png
