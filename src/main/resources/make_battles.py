#!/usr/bin/env python3
# Makes the art a battle opens (BattleView, BattleScreen), next to this script; blank placeholder
# pictures, and animations of the sheets make_world.py makes:
#   ani/100.pd  the monsters' animations 101 and 102 (the stand-in's monster groups and their
#               monsters, Battles.java), a pack of ResourceLoader.loadFrame for ids 100 to 199
#   ani/107.pd  1207 (a fallen unit's mark), 1209 (the mark over the target), 1212 (the cursor
#               under each unit the action reaches), 1225, and 1232 (a unit without an animation
#               of its own, as the units of a battle the server runs), 1221 (the marks of a
#               quest's way, TileMap.buildPathMarkers: actions 0 to 4, blank)
#   ani/108.pd  1303
#   ani/104.pd  501, the effect of the viper's bite (Battles.SKILL_BITE), blank
#   common/bo.png, bwin.png, blost.png, ok.png  the battle's pictures: the win and the loss
#               banners, the mark over a unit whose order for the round is in
#   common/10.fr, common/10.png  the status icons (BattleView.getStatusIcon: frames 0 to 8)
import struct, sys

sys.dont_write_bytecode = True
from make_resources import png, write
from make_world import pack, strip

ACTIONS = 14        # the actions a battle plays: 2 the marks, 4 standing, 7, 9 and 13 attacking


def animation(sheet):
    """Sprite.read: the sheet in slot 0 (none for a blank mark), one frame of its piece standing
    20 pixels above the feet, and every action showing that frame."""
    sheets = struct.pack('>Bbh', 1, 0, sheet) if sheet else struct.pack('>B', 0)
    frame = struct.pack('>BBbbbbb', 1, 1, 0, 0, 0, -20, 0) if sheet else struct.pack('>BB', 1, 0)
    return sheets + frame + struct.pack('>B', ACTIONS) + struct.pack('>Bbbbbb', 1, 0, 1, 0, 0, -1) * ACTIONS


write('ani/100.pd', pack({101: animation(9), 102: animation(5)}))
write('ani/107.pd', pack({1207: animation(0), 1209: animation(0), 1212: animation(0), 1221: animation(0),
                          1225: animation(0), 1232: animation(13)}))
write('ani/108.pd', pack({1303: animation(0)}))
write('ani/104.pd', pack({501: animation(0)}))
write('common/bo.png', png(16, 16, (43, 25, 6), (196, 87, 18)))
write('common/bwin.png', png(120, 40, (200, 160, 40), (255, 231, 165)))
write('common/blost.png', png(120, 40, (70, 70, 90), (160, 160, 160)))
write('common/ok.png', png(10, 10, (40, 200, 40), (255, 255, 255)))
ICONS = [(160, 160, 160), (0, 200, 0), (200, 0, 200), (255, 140, 0), (220, 0, 0), (80, 80, 255),
         (0, 200, 200), (255, 255, 0), (255, 255, 255)]
write('common/10.fr', struct.pack('>B', len(ICONS)) + b''.join(struct.pack('>5B', i, 6 * i, 0, 6, 6)
                                                             for i in range(len(ICONS))))
write('common/10.png', strip(ICONS, 6))
