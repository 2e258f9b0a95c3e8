#!/usr/bin/env python3
# Makes the art the help opens, next to this script (a placeholder square):
#   common/209.png  the icon of the help window "Trợ Giúp" (HelpMenu.loadHelp, window 46)
import sys

sys.dont_write_bytecode = True
from make_resources import png, write

write('common/209.png', png(32, 32, (60, 120, 200), (230, 230, 230)))
