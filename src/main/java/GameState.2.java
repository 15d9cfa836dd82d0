public final class GameState extends GameCanvas implements Runnable {
    public static int menuChoice = -1;
    public static boolean paused = false;
    public static boolean altTheme = false;
    public static boolean active = true;
    public static int clockValue;
    public static final int colorBlack = GameCanvas.makeRgb(0, 0, 0);
    public static final int WHITE = GameCanvas.makeRgb(255, 255, 255);
    public static int level;
    public static int phase;
    public static int state;
    public static int subState;
    public static int subMode = 0;
    public static int hoverIndex = -1;
    public static int pressKind;
    public static boolean awaitingInput = false;
    public static final byte[] menuItems2 = {0, 2, 4, 8, 10, 12};
    /**
     * A static field reached through a null-typed expression is resolved from the type, so nothing
     * is dereferenced. The value is 6, the length of menuItems2.
     */
    public static int menuCount = ((GameState) null).menuItems2.length;
    public byte backgroundStyle;
    public int cursor2;
    public static byte pageCount = 3;
    /**
     * counters and stats are shared scratch arrays whose slots mean different things in each
     * state.
     */
    public static int[] counters = new int[8];
    public static int[] stats = new int[13];
    public int counter;
    public int[] frameMasks;
    public byte[] boardFlat;
    public int cycleCount;
    public int limit;
    public static final int[] bonusValues = {26, 49, 42};
    /**
     * Indexed by level number, so stats[2] must stay below 100 wherever it is used.
     */
    public boolean[] stageCleared = new boolean[100];
    public boolean[] optionSelected = new boolean[4];
    /**
     * mapSize[0] is the column count and mapSize[1] the row count, matching tiles[row][column].
     */
    public short[] mapSize = new short[2];
    public byte[][] tiles;
    public byte[][] animData;
    public byte[][] tileFlags;
    public int[] scroll = new int[2];
    public int[] prevPos = new int[2];
    public int[] cursor = new int[17];
    public boolean boardReady;
    public int[][] enemies;

    // Advances the state machine of the current screen by one frame.
    public final void update() {
        // Any Throwable ends this frame's step silently. Fields changed before the throw keep
        // their new values, and the next call starts over from the current state.
        try {
            // The overlay is hidden only during unpaused play and editor subModes 1 and 2, and
            // only when soundFlag is set.
            if (GameCanvas.soundFlag) {
                if (state == 5 && subState == 10 && !awaitingInput && subMode == 0) {
                    ((GameCanvas) this).hideOverlay();
                } else if (state == 8 && subMode == 1) {
                    ((GameCanvas) this).hideOverlay();
                } else if (state == 8 && subMode == 2) {
                    ((GameCanvas) this).hideOverlay();
                } else {
                    ((GameCanvas) this).showOverlay();
                }
            }
            // This is not an else-if, so a state promoted from 0 to 1 runs the menu logic in the
            // same frame.
            if (state == 0) {
                state = 1;
            }
            if (state == 1) {
                counters[2] = 0;
                counters[3] = 0;
                counters[1] = counters[0];
                counters[5] = 72;
                // While awaitingInput is set, keys are ignored here and the frame waits for
                // hasSelection(). pressKind 0 then commits the highlighted choice.
                if (!awaitingInput) {
                    if (subState == 101) {
                        if (hasStatusC()) {
                            GameCanvas.languageIndex--;
                            if (GameCanvas.languageIndex < 0) {
                                // Both directions wrap: with 3 languages, index 0 moves back to 2
                                // and index 2 moves on to 0.
                                GameCanvas.languageIndex = GameCanvas.languageCount - 1;
                            }
                        } else if (hasStatusD()) {
                            GameCanvas.languageIndex++;
                            if (GameCanvas.languageIndex > GameCanvas.languageCount - 1) {
                                GameCanvas.languageIndex = 0;
                            }
                        } else if (hasStatusE()) {
                            hoverIndex = 0;
                        }
                    } else if (subState == 104) {
                        if (hasStatusE() || (super.keyState[2] & 0x400000) != 0) {
                            if (hasStatusE()) {
                                // E only raises soundEnabled from 0 to 1 and leaves other nonzero
                                // values as they are. The 0x400000 key sets 0. Either way the
                                // value is written to record 2.
                                if (super.soundEnabled == 0) {
                                    super.soundEnabled = 1;
                                }
                            } else {
                                super.soundEnabled = 0;
                            }
                            try {
                                GameCanvas.openRecords();
                                GameCanvas.writeInt(2, super.soundEnabled);
                            } catch (Exception e1) {
                            }
                            // closeRecords is outside the try, so it runs even when the write
                            // throws.
                            GameCanvas.closeRecords();
                            hoverIndex = 0;
                        }
                    } else if (subState == 105) {
                        if ((super.keyState[2] & 0x200000) != 0) {
                            menuChoice = 0;
                            hoverIndex = 0;
                        } else if ((super.keyState[2] & 0x400000) != 0) {
                            hoverIndex = 0;
                        }
                    } else if (!hasStatusA() && !hasStatusB()) {
                        // Moving onto the item with value 4 clears the soft-key message, and
                        // moving off restores commandTexts[1]. E does nothing on that item.
                        if (hasStatusE() && GameState.menuItems2[counters[0]] != 4) {
                            hoverIndex = 0;
                        }
                    } else {
                        if (GameState.menuItems2[counters[0]] == 4) {
                            setMessage(GameCanvas.commandTexts[1], null);
                        }
                        if (hasStatusA()) {
                            counters[0]--;
                            if (counters[0] < 0) {
                                // Both directions wrap with menuCount 6: 0 moves back to 5 and 5
                                // moves on to 0.
                                counters[0] = GameState.menuCount - 1;
                            }
                        } else if (hasStatusB()) {
                            counters[0]++;
                            if (counters[0] > GameState.menuCount - 1) {
                                counters[0] = 0;
                            }
                        }
                        if (GameState.menuItems2[counters[0]] == 4) {
                            setMessage((String) null, (String) null);
                        }
                    }
                } else if (hasSelection()) {
                    if (subState != 105) {
                        this.counter = counters[0];
                    }
                    awaitingInput = false;
                    if (pressKind == 0) {
                        hoverIndex = 1;
                        if (subState == 101) {
                            ((GameCanvas) this).loadLanguage(GameCanvas.languageIndex);
                            subState = 104;
                            phase = 1;
                        } else if (subState == 104) {
                            subState = 100;
                            phase = 1;
                        } else if (subState == 105) {
                            if (menuChoice == 0) {
                                // demoMode goes to phase 15 instead of exiting.
                                if (GameCanvas.demoMode) {
                                    phase = 15;
                                } else {
                                    ((GameCanvas) this).exitApp();
                                }
                            } else {
                                subState = 100;
                                phase = 1;
                            }
                        } else if (GameState.menuItems2[counters[0]] == 0) {
                            phase = 3;
                        } else if (GameState.menuItems2[counters[0]] == 2) {
                            if (GameCanvas.demoMode) {
                                clockValue = 2;
                                phase = 13;
                            } else {
                                phase = 8;
                            }
                        } else if (GameState.menuItems2[counters[0]] == 8) {
                            cursor2 = 0;
                            phase = 2;
                        } else if (GameState.menuItems2[counters[0]] == 10) {
                            phase = 11;
                        } else if (GameState.menuItems2[counters[0]] == 12) {
                            subState = 105;
                            phase = 1;
                        }
                    }
                }
            } else if (state == 2) {
                if (!awaitingInput) {
                    counters[0] = 0;
                    counters[1] = 0;
                    if (hasStatusD()) {
                        if (++cursor2 > GameState.pageCount - 1) {
                            cursor2 = 0;
                        }
                    } else if (hasStatusC()) {
                        if (--cursor2 < 0) {
                            cursor2 = GameState.pageCount - 1;
                        }
                    } else if (hasStatusE()) {
                        if (cursor2 == 0) {
                            // XOR with 1 flips backgroundStyle between 0 and 1, which also picks
                            // the music track 0 + backgroundStyle.
                            backgroundStyle = (byte) (backgroundStyle ^ 1);
                        } else if (cursor2 == 1) {
                            if (super.soundEnabled > 0) {
                                ((GameCanvas) this).stopRecording();
                            }
                            // 1 - x toggles only between 0 and 1. Sound is stopped before the flip
                            // and restarted after it only when turned on.
                            super.soundEnabled = 1 - super.soundEnabled;
                            if (super.soundEnabled > 0) {
                                ((GameCanvas) this).playSound(0 + backgroundStyle, 1);
                            }
                        } else if (cursor2 == 2) {
                            GameCanvas.languageIndex++;
                            if (GameCanvas.languageIndex >= GameCanvas.languageCount) {
                                GameCanvas.languageIndex = 0;
                            }
                            ((GameCanvas) this).loadLanguage(GameCanvas.languageIndex);
                            setMessage(GameCanvas.commandTexts[11], GameCanvas.commandTexts[2]);
                        }
                    } else if ((super.keyState[2] & 0x400000) != 0) {
                        // Leaving options persists style in record 4, sound in record 2 and
                        // language in record 1.
                        try {
                            GameCanvas.openRecords();
                            GameCanvas.writeByte(4, backgroundStyle);
                            GameCanvas.writeInt(2, super.soundEnabled);
                            GameCanvas.writeByte(1, (byte) GameCanvas.languageIndex);
                        } catch (Exception e1) {
                        }
                        GameCanvas.closeRecords();
                        hoverIndex = 0;
                    }
                } else if (hasSelection()) {
                    awaitingInput = false;
                    if (pressKind == 0) {
                        phase = 1;
                        subState = 100;
                        hoverIndex = 1;
                    }
                }
            } else if (state != 13 && state != 11) {
                if (state == 3) {
                    if (backgroundStyle == 0) {
                        stats[3] = 0;
                    } else {
                        // The theme is 1 plus the level's group of 20, taken modulo 4. For
                        // example, level 45 gives 45 / 20 = 2, so the theme is 3.
                        stats[3] = 1 + stats[2] / 20 % 4;
                    }
                    if (!awaitingInput) {
                        int i1 = stats[2];
                        if (hasStatusA()) {
                            if (--stats[2] < 0) {
                                stats[2] = this.limit - 1;
                            }
                        } else if (hasStatusB()) {
                            if (++stats[2] >= this.limit) {
                                stats[2] = 0;
                            }
                        } else if ((hasStatusD() || hasStatusC()) && !GameCanvas.demoMode) {
                            if (hasStatusD()) {
                                // Jumps of 10 wrap around limit. With limit 80, 5 - 10 gives 75
                                // and 75 + 10 gives 5. Jumps are not offered in demoMode.
                                if ((stats[2] -= 10) < 0) {
                                    stats[2] += this.limit;
                                }
                            } else if (hasStatusC() && (stats[2] += 10) >= this.limit) {
                                stats[2] -= this.limit;
                            }
                        }
                        if ((super.keyState[2] & 0x400000) != 0) {
                            hoverIndex = 0;
                        } else if (hasStatusE()) {
                            phase = 5;
                            // Levels below 80 form four groups of 20, indexed 0..3. Choosing a
                            // group for the first time goes through phase 4, and later choices go
                            // straight to phase 5.
                            if (stats[2] < 80 && !optionSelected[stats[2] / 20]) {
                                optionSelected[stats[2] / 20] = true;
                                phase = 4;
                            }
                        }
                        if (stats[2] != i1) {
                            // The saved value is reread only when the highlighted level changed,
                            // so stats[5] always matches stats[2].
                            stats[5] = readSavedValue(stats[2]);
                        }
                    } else if (hasSelection()) {
                        awaitingInput = false;
                        if (pressKind == 0) {
                            phase = 1;
                            subState = 100;
                            hoverIndex = 1;
                        }
                    }
                } else if (state == 4) {
                    if (subState == 0) {
                        loadMap(100 + stats[2] / 20 % 4);
                        initBoard();
                        // Each level load resets cursor entries 4..12 and 16, with 7 set to -1,
                        // and leaves the others as they are.
                        this.cursor[4] = 0;
                        this.cursor[5] = 0;
                        this.cursor[6] = 0;
                        this.cursor[7] = -1;
                        this.cursor[8] = 0;
                        this.cursor[9] = 0;
                        this.cursor[10] = 0;
                        this.cursor[11] = 0;
                        this.cursor[12] = 0;
                        this.cursor[16] = 0;
                        setMessage(GameCanvas.commandTexts[1], null);
                        ((GameCanvas) this).playSound(0 + backgroundStyle, 1);
                        ((GameCanvas) this).clearKeyState();
                        subState = 1;
                    } else if (subState == 1) {
                        // The replay runs until stats[4] reaches 200, a key in mask 1048608 is
                        // newly pressed, or rawKeys has 0x200000. frameMasks is indexed by
                        // stats[4] for every value below 200, so it needs at least 200 entries.
                        if (stats[4] != 200 && (super.keyState[2] & 1048608) == 0 && (GameCanvas.rawKeys & 0x200000) == 0) {
                            // Feed this frame's recorded input into the key state.
                            super.keyState[1] = super.keyState[0];
                            super.keyState[0] = this.frameMasks[stats[4]];
                            // Live keys in mask 1048608 are merged into the replayed mask so a
                            // real press reaches keyState[2] and ends the replay at the check
                            // above on the next frame.
                            super.keyState[0] |= ((GameCanvas) this).flushKeyState() & 1048608;
                            // keyState[2] holds only keys that are down this frame but were up
                            // last frame. For example, previous 0b0110 and current 0b0011 give
                            // 0b0001. The later checks that read keyState[2] react once per press,
                            // not once per held frame.
                            super.keyState[2] = ~super.keyState[1] & super.keyState[0];
                            // keyState[3] to keyState[10] count how many frames in a row each mask
                            // has been held, and drop to 0 on the first frame it is released. The
                            // editor uses counts above 3 as auto-repeat.
                            if ((super.keyState[0] & 0x10000) != 0) {
                                super.keyState[3]++;
                            } else {
                                super.keyState[3] = 0;
                            }
                            if ((super.keyState[0] & 0x40000) != 0) {
                                super.keyState[4]++;
                            } else {
                                super.keyState[4] = 0;
                            }
                            if ((super.keyState[0] & 0x20000) != 0) {
                                super.keyState[5]++;
                            } else {
                                super.keyState[5] = 0;
                            }
                            if ((super.keyState[0] & 0x80000) != 0) {
                                super.keyState[6]++;
                            } else {
                                super.keyState[6] = 0;
                            }
                            if ((super.keyState[0] & 65552) != 0) {
                                super.keyState[7]++;
                            } else {
                                super.keyState[7] = 0;
                            }
                            if ((super.keyState[0] & 262208) != 0) {
                                super.keyState[8]++;
                            } else {
                                super.keyState[8] = 0;
                            }
                            if ((super.keyState[0] & 131076) != 0) {
                                super.keyState[9]++;
                            } else {
                                super.keyState[9] = 0;
                            }
                            if ((super.keyState[0] & 524544) != 0) {
                                super.keyState[10]++;
                            } else {
                                super.keyState[10] = 0;
                            }
                            stats[4]++;
                            // cursor[8] is rechecked for each actor, so once it goes negative
                            // during the loop the remaining actors are skipped this frame.
                            for (int i1 = 0; i1 < this.enemies.length; i1++) {
                                if (this.cursor[8] >= 0) {
                                    updateActor(i1);
                                }
                            }
                            movePlayer();
                            // This runs once when stats[8] hits 0. It is set to -1 first so it
                            // never repeats. Every type-6 tile becomes type 3 with flag 1, and
                            // those in row 0 also get bit 16.
                            if (stats[8] == 0) {
                                stats[8] = -1;
                                for (int i1 = 0; i1 < this.mapSize[1]; i1++) {
                                    for (int i2 = 0; i2 < this.mapSize[0]; i2++) {
                                        if (getTile(i2, i1) == 6) {
                                            this.tiles[i1][i2] = 3;
                                            this.tileFlags[i1][i2] = 1;
                                            if (i1 == 0) {
                                                this.tileFlags[i1][i2] = (byte) (this.tileFlags[i1][i2] | 16);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            phase = 5;
                        }
                        // Positive animData entries count down one per frame. On reaching 0, the
                        // cell becomes tile 1 with flag 2. A 3 changes the tile on the third
                        // frame, and entries of 0 or below are left alone.
                        for (short s = 0; s < this.mapSize[1]; s++) {
                            for (short s1 = 0; s1 < this.mapSize[0]; s1++) {
                                if (this.animData[s][s1] > 0) {
                                    byte[] row = this.animData[s];
                                    row[s1] = (byte) (row[s1] - 1);
                                    if (this.animData[s][s1] == 0) {
                                        this.tiles[s][s1] = 1;
                                        this.tileFlags[s][s1] = 2;
                                    }
                                }
                            }
                        }
                        clampScroll();
                    }
                } else if (state == 5) {
                    if (subState == 0) {
                        stats[5] = readSavedValue(stats[2]);
                        GameCanvas.records = null;
                    } else if (subState == 1) {
                        loadMap(stats[2]);
                        initBoard();
                        this.cursor[4] = 0;
                        this.cursor[5] = 0;
                        this.cursor[6] = 0;
                        this.cursor[7] = -1;
                        this.cursor[8] = 0;
                        this.cursor[9] = 0;
                        this.cursor[10] = 0;
                        this.cursor[11] = 0;
                        this.cursor[12] = 0;
                        this.cursor[16] = 0;
                        // Only the first load of a level in this session pans across the map.
                        // counters[0] holds the target scroll, counters[1] the snap tolerance,
                        // counters[2] the velocity, counters[3] the bounce count, and counters[4]
                        // the skip flag.
                        if (!this.stageCleared[stats[2]]) {
                            this.stageCleared[stats[2]] = true;
                            subState = 2;
                            counters[0] = this.scroll[0];
                            counters[1] = 6;
                            counters[2] = -counters[1];
                            counters[3] = 0;
                            counters[4] = 0;
                        } else {
                            subState = 3;
                            hoverIndex = 2;
                        }
                    } else if (subState == 2) {
                        this.prevPos[0] = this.scroll[0];
                        this.prevPos[1] = this.scroll[1];
                        // The intro pan stops only after two edge bounces, once within counters[1]
                        // of the target, and then snaps to it. The scroll range is 0..(mapSize[0]
                        // - 10) * 12, so a 25-wide map allows up to 180.
                        if (counters[3] >= 2 && Math.abs(counters[0] - this.scroll[0]) <= counters[1]) {
                            this.scroll[0] = counters[0];
                            subState = 3;
                            hoverIndex = 2;
                        } else {
                            this.scroll[0] = this.scroll[0] + counters[2];
                            if (counters[4] == 0) {
                                if (this.scroll[0] < 0) {
                                    this.scroll[0] = 0;
                                    counters[2] = counters[2] * (-1);
                                    counters[3]++;
                                } else if (this.scroll[0] > (this.mapSize[0] - 10) * 12) {
                                    this.scroll[0] = (this.mapSize[0] - 10) * 12;
                                    counters[2] = counters[2] * (-1);
                                    counters[3]++;
                                }
                                // The skip key raises the speed to 12, counts the bounces as done
                                // so the pan stops at the target, aims it toward the target, and
                                // sets counters[4] so edge bounces and skip checks are no longer
                                // run.
                                if ((super.keyState[2] & 1048608) != 0) {
                                    counters[1] = 12;
                                    counters[2] = counters[1];
                                    counters[3] = 2;
                                    if (this.scroll[0] > counters[0]) {
                                        counters[2] = counters[2] * (-1);
                                    }
                                    counters[4] = 1;
                                }
                            }
                        }
                    } else if (subState == 3) {
                        if (pressKind == 2) {
                            awaitingInput = false;
                            subState = 10;
                            setMessage(GameCanvas.commandTexts[3], GameCanvas.commandTexts[4]);
                            ((GameCanvas) this).playSound(2 + backgroundStyle, 999);
                            counters[5] = 0;
                        }
                    } else if (subState == 10) {
                        if (!awaitingInput) {
                            if (subMode == 0) {
                                // Each sequenceDone flag is cleared before acting, so one
                                // completion triggers the action once.
                                if (GameCanvas.sequenceDone[0]) {
                                    GameCanvas.sequenceDone[0] = false;
                                    eatPellet();
                                }
                                // Outside demoMode, finishing sequence 1 fills record 8 with 79
                                // byte pairs of 0 and 59, stores cycleCount 78 in record 7, and
                                // moves play to level 78. bs needs at least 160 bytes.
                                if (GameCanvas.sequenceDone[1] && !GameCanvas.demoMode) {
                                    GameCanvas.sequenceDone[1] = false;
                                    try {
                                        Object o1 = null;
                                        GameCanvas.openRecords();
                                        byte[] bs = GameCanvas.readBytes(8);
                                        for (int i1 = 0; i1 < 79; i1++) {
                                            bs[i1 * 2] = 0;
                                            bs[(i1 * 2) + 1] = 59;
                                            GameCanvas.writeBytes(8, bs);
                                        }
                                        bs[158] = 0;
                                        bs[159] = -1;
                                        this.cycleCount = 78;
                                        GameCanvas.writeInt(7, this.cycleCount);
                                        GameCanvas.closeRecords();
                                        stats[2] = 78;
                                    } catch (Exception e1) {
                                    }
                                    eatPellet();
                                }
                                // stats[4] counts play frames and is the score compared with
                                // stats[5]. counters[5] counts idle frames and is zeroed by any
                                // held key.
                                stats[4] = stats[4] + 1;
                                counters[5] = counters[5] + 1;
                                if (super.keyState[0] != 0) {
                                    counters[5] = 0;
                                }
                                for (int i1 = 0; i1 < this.enemies.length; i1++) {
                                    if (this.cursor[8] >= 0) {
                                        updateActor(i1);
                                    }
                                }
                                movePlayer();
                                if (stats[8] == 0) {
                                    stats[8] = -1;
                                    for (int i1 = 0; i1 < this.mapSize[1]; i1++) {
                                        for (int i2 = 0; i2 < this.mapSize[0]; i2++) {
                                            if (getTile(i2, i1) == 6) {
                                                this.tiles[i1][i2] = 3;
                                                this.tileFlags[i1][i2] = 1;
                                                if (i1 == 0) {
                                                    this.tileFlags[i1][i2] = (byte) (this.tileFlags[i1][i2] | 16);
                                                }
                                            }
                                        }
                                    }
                                    int i1;
                                    // The check adds the hundreds digit of stats[1] and stats[10].
                                    // For example, stats[1] = 2300 gives 3, and with stats[10] = 2
                                    // the sum is 5, a multiple of 5, so the cell under cursor[2],
                                    // cursor[3] becomes tile 15.
                                    if ((i1 = stats[1] % 1000 / 100 + stats[10]) % 5 == 0) {
                                        // Positions are 12 units per tile, so dividing by 12 gives
                                        // the column and row.
                                        int i2 = this.cursor[2] / 12;
                                        int i3 = this.cursor[3] / 12;
                                        this.tiles[i3][i2] = 15;
                                    }
                                }
                                for (short s = 0; s < this.mapSize[1]; s++) {
                                    for (short s1 = 0; s1 < this.mapSize[0]; s1++) {
                                        if (this.animData[s][s1] > 0) {
                                            byte[] row = this.animData[s];
                                            row[s1] = (byte) (row[s1] - 1);
                                            if (this.animData[s][s1] == 0) {
                                                this.tiles[s][s1] = 1;
                                                this.tileFlags[s][s1] = 2;
                                            }
                                        }
                                    }
                                }
                                clampScroll();
                                // The pause menu opens when paused is set or bit 1 is newly
                                // pressed while cursor[8] is at least 0. counters[1] saves the
                                // scroll to return to, counters[2] is the look speed, and
                                // counters[3] the return speed.
                                if (paused || this.cursor[8] >= 0 && (super.keyState[2] & 1) != 0) {
                                    paused = false;
                                    ((GameCanvas) this).stopRecording();
                                    setMessage(GameCanvas.commandTexts[1], GameCanvas.commandTexts[2]);
                                    ((GameCanvas) this).clearKeyState();
                                    subMode = 1;
                                    counters[0] = 0;
                                    counters[1] = this.scroll[0];
                                    counters[2] = 6;
                                    counters[3] = 9;
                                    ((GameCanvas) this).playSound(-1, 1);
                                }
                            } else if (subMode == 1) {
                                // Row i1 runs from 2 to 6. Row 2 resumes, 3 looks around, 4 sets
                                // cursor[8] to -1 and resumes, 5 toggles sound, and 6 asks to
                                // quit.
                                int i1 = 2 + counters[0];
                                if (!hasStatusC() && !hasStatusD()) {
                                    if (hasStatusE()) {
                                        if (i1 == 2) {
                                            subMode = 2;
                                            paused = false;
                                            ((GameCanvas) this).clearKeyState();
                                        } else if (i1 == 3) {
                                            setMessage(null, GameCanvas.commandTexts[2]);
                                            subMode = 3;
                                        } else if (i1 == 4) {
                                            this.cursor[8] = -1;
                                            this.cursor[10] = 0;
                                            setMessage(null, null);
                                            subMode = 2;
                                        } else if (i1 == 5) {
                                            super.soundEnabled = 1 - super.soundEnabled;
                                        } else if (i1 == 6) {
                                            setMessage(GameCanvas.commandTexts[5], GameCanvas.commandTexts[6]);
                                            subMode = 6;
                                        }
                                    } else if ((super.keyState[2] & 4194304) != 0) {
                                        subMode = 2;
                                    }
                                } else {
                                    // Leaving row 5 restores the normal soft-key texts and
                                    // entering it shows commandTexts[11]. counters[0] wraps within
                                    // 0..4.
                                    if (i1 == 5) {
                                        setMessage(GameCanvas.commandTexts[1], GameCanvas.commandTexts[2]);
                                    }
                                    if (hasStatusC()) {
                                        if (--counters[0] < 0) {
                                            counters[0] = 4;
                                        }
                                    } else if (hasStatusD() && ++counters[0] > 4) {
                                        counters[0] = 0;
                                    }
                                    if (2 + counters[0] == 5) {
                                        setMessage(GameCanvas.commandTexts[11], GameCanvas.commandTexts[2]);
                                    }
                                }
                            } else if (subMode == 3) {
                                this.prevPos[0] = this.scroll[0];
                                this.prevPos[1] = this.scroll[1];
                                if ((super.keyState[0] & 65552) != 0) {
                                    if ((this.scroll[0] = this.scroll[0] - counters[2]) < 0) {
                                        this.scroll[0] = 0;
                                    }
                                } else if ((super.keyState[0] & 262208) != 0) {
                                    if ((this.scroll[0] = this.scroll[0] + counters[2]) > (this.mapSize[0] - 10) * 12) {
                                        this.scroll[0] = (this.mapSize[0] - 10) * 12;
                                    }
                                } else if ((super.keyState[2] & 4194304) != 0) {
                                    setMessage(GameCanvas.commandTexts[1], GameCanvas.commandTexts[2]);
                                    subMode = 1;
                                }
                            } else if (subMode == 2) {
                                this.prevPos[0] = this.scroll[0];
                                this.prevPos[1] = this.scroll[1];
                                // The return pan moves 9 per frame and snaps once within 9, so it
                                // never overshoots. From 130 back to 100 it goes 121, 112, 103,
                                // then 100.
                                if (Math.abs(counters[1] - this.scroll[0]) <= counters[3]) {
                                    this.scroll[0] = counters[1];
                                    setMessage(GameCanvas.commandTexts[3], GameCanvas.commandTexts[4]);
                                    ((GameCanvas) this).playSound(2 + backgroundStyle, 999);
                                    subMode = 0;
                                } else if (counters[1] > this.scroll[0]) {
                                    this.scroll[0] = this.scroll[0] + counters[3];
                                } else {
                                    this.scroll[0] = this.scroll[0] - counters[3];
                                }
                            } else if (subMode == 6) {
                                if ((super.keyState[2] & 2097152) != 0) {
                                    // Quitting saves stats[1] to record 5 only when it beats
                                    // level.
                                    if (stats[1] > level) {
                                        level = stats[1];
                                        try {
                                            GameCanvas.openRecords();
                                            GameCanvas.writeInt(5, level);
                                        } catch (Exception e1) {
                                        }
                                        GameCanvas.closeRecords();
                                    }
                                    hoverIndex = 0;
                                } else if ((super.keyState[2] & 4194304) != 0) {
                                    setMessage(GameCanvas.commandTexts[1], GameCanvas.commandTexts[2]);
                                    subMode = 1;
                                }
                            }
                        } else if (hasSelection()) {
                            awaitingInput = false;
                            if (pressKind == 0) {
                                phase = 1;
                                subState = 100;
                                hoverIndex = 1;
                            }
                        }
                    } else if (subState == 20) {
                        // pressKind 3 records the result, and pressKind 4 goes to phase 6.
                        if (pressKind == 3) {
                            awaitingInput = false;
                            subState = 50;
                        } else if (pressKind == 4) {
                            awaitingInput = false;
                            phase = 6;
                        }
                    }
                    // This is not an else-if, so subState 50 set by pressKind 3 just above is
                    // handled in the same frame.
                    if (subState == 50) {
                        // A negative stats[5] means no time is stored yet. Only that first
                        // completion bumps cycleCount and persists it in record 7. A smaller
                        // stats[4] (fewer frames) replaces the stored value, so 850 replaces 900.
                        if (stats[5] < 0 || stats[4] < stats[5]) {
                            if (stats[5] < 0) {
                                this.cycleCount++;
                                try {
                                    GameCanvas.openRecords();
                                    GameCanvas.writeInt(7, this.cycleCount);
                                } catch (Exception e1) {
                                }
                                GameCanvas.closeRecords();
                            }
                            stats[5] = stats[4];
                            writeSavedValue(stats[2], stats[5]);
                        }
                        if (stats[1] > level) {
                            level = stats[1];
                            try {
                                GameCanvas.openRecords();
                                GameCanvas.writeInt(5, level);
                            } catch (Exception e1) {
                            }
                            GameCanvas.closeRecords();
                        }
                        subState = 51;
                    } else if (subState == 51) {
                        setMessage(GameCanvas.commandTexts[1], null);
                        ((GameCanvas) this).playSound(6 + backgroundStyle, 1);
                        // Advances to the next level now, and subState 52 waits for E before
                        // leaving.
                        stats[2]++;
                        subState = 52;
                    } else if (subState == 52 && hasStatusE()) {
                        // When cycleCount equals limit, every level counts as cleared and play
                        // moves to phase 7, or to phase 13 with clockValue 0 in demoMode. With
                        // limit 80, that happens once cycleCount is 80.
                        if (this.cycleCount == this.limit && this.cycleCount < 101) {
                            if (GameCanvas.demoMode) {
                                clockValue = 0;
                                phase = 13;
                            } else {
                                phase = 7;
                            }
                        } else {
                            // Passing the last level wraps to 0 and goes to phase 3. Below 80, the
                            // first level of each group of 20 goes through phase 4 only once.
                            if (stats[2] == this.limit) {
                                stats[2] = 0;
                                phase = 3;
                            } else if (stats[2] < 80) {
                                phase = 5;
                                if (stats[2] % 20 == 0 && !this.optionSelected[stats[2] / 20]) {
                                    this.optionSelected[stats[2] / 20] = true;
                                    phase = 4;
                                }
                            } else {
                                phase = 5;
                            }
                        }
                    }
                } else if (state == 6) {
                    if (subState == 0) {
                        if (stats[1] > level) {
                            level = stats[1];
                            try {
                                GameCanvas.openRecords();
                                GameCanvas.writeInt(5, level);
                            } catch (Exception e1) {
                            }
                            GameCanvas.closeRecords();
                        }
                        subState = 1;
                    } else if ((super.keyState[2] & 2097152) != 0) {
                        phase = 3;
                    } else if ((super.keyState[2] & 4194304) != 0) {
                        phase = 1;
                    }
                } else if (state == 7) {
                    if (subState == 0) {
                        // Only a cycleCount of exactly 80 offers raising limit to 100, which is
                        // stored in record 6 and makes levels 80..99 selectable.
                        if (this.cycleCount == 80) {
                            if ((super.keyState[2] & 3145760) != 0) {
                                this.limit = 100;
                                try {
                                    GameCanvas.openRecords();
                                    GameCanvas.writeInt(6, this.limit);
                                } catch (Exception e1) {
                                }
                                GameCanvas.closeRecords();
                                subState = 1;
                            }
                        } else if ((super.keyState[2] & 5242912) != 0) {
                            phase = 1;
                        }
                    } else if (subState == 1 && (super.keyState[2] & 3145760) != 0) {
                        phase = 5;
                    }
                } else if (state == 8) {
                    // Custom levels live in the slots from 110 on.
                    if (subMode == 0) {
                        if (subState == 0) {
                            // Custom slots are 110 + stats[2], with stats[2] kept in 0..9, so
                            // slots 110..119. In stats[5], -1000 marks an empty slot, -1 a saved
                            // map with no time, and 0 or more the best frame count.
                            stats[5] = getSlotValue(110 + stats[2]);
                            setMessage(GameCanvas.gameTexts[57], GameCanvas.commandTexts[2]);
                            subState = 1;
                        } else if (!awaitingInput) {
                            if (subState == 1) {
                                // A null menuItems means no popup is open. While one is open, C
                                // and D move cursorRow with wraparound, and E acts only once
                                // slideSpeed is 0.
                                if (super.menuItems == null) {
                                    if (hasStatusA()) {
                                        if (--stats[2] < 0) {
                                            stats[2] = 9;
                                        }
                                        stats[5] = getSlotValue(110 + stats[2]);
                                    } else if (hasStatusB()) {
                                        if (++stats[2] >= 10) {
                                            stats[2] = 0;
                                        }
                                        stats[5] = getSlotValue(110 + stats[2]);
                                    }
                                    if ((super.keyState[2] & 2097152) != 0) {
                                        if (stats[5] == -1000) {
                                            super.menuItems = new String[]{GameCanvas.gameTexts[59], GameCanvas.commandTexts[2]};
                                        } else if (stats[5] < 0) {
                                            super.menuItems = new String[]{GameCanvas.gameTexts[58], GameCanvas.gameTexts[59], GameCanvas.gameTexts[62], GameCanvas.commandTexts[2]};
                                        } else {
                                            super.menuItems = new String[]{GameCanvas.gameTexts[58], GameCanvas.gameTexts[59], GameCanvas.gameTexts[62], GameCanvas.commandTexts[2]};
                                        }
                                        super.cursorRow = 0;
                                        super.slideStep = 1;
                                        super.slideSpeed = 1;
                                    }
                                    // Keys in mask 1048608 skip the popup: an empty slot opens the
                                    // editor and any other slot starts a test play.
                                    if ((super.keyState[2] & 1048608) != 0) {
                                        subState = 0;
                                        if (stats[5] == -1000) {
                                            setTheme(1);
                                            loadSceneAssets(0);
                                            subMode = 1;
                                            subState = 0;
                                        } else {
                                            setTheme(1);
                                            loadSceneAssets(0);
                                            subMode = 2;
                                            subState = 0;
                                        }
                                    }
                                    if ((super.keyState[2] & 4194304) != 0) {
                                        hoverIndex = 0;
                                    }
                                } else if (hasStatusD()) {
                                    if (++super.cursorRow >= super.menuItems.length) {
                                        super.cursorRow = 0;
                                    }
                                } else if (hasStatusC()) {
                                    if (--super.cursorRow < 0) {
                                        super.cursorRow = super.menuItems.length - 1;
                                    }
                                } else if (hasStatusE() && super.slideSpeed == 0) {
                                    // Popup rows are matched by string equality with the text
                                    // tables. If two of those texts were equal, the first matching
                                    // branch would win.
                                    if (super.menuItems[super.cursorRow].equals(GameCanvas.commandTexts[2])) {
                                        subState = 1;
                                        super.slideStep = 5;
                                        super.slideSpeed = -1;
                                    } else if (super.menuItems[super.cursorRow].equals(GameCanvas.gameTexts[62])) {
                                        super.menuItems = null;
                                        setMessage(GameCanvas.commandTexts[5], GameCanvas.commandTexts[6]);
                                        subState = 2;
                                    } else if (super.menuItems[super.cursorRow].equals(GameCanvas.gameTexts[59])) {
                                        super.menuItems = null;
                                        setMessage(null, null);
                                        setTheme(1);
                                        loadSceneAssets(0);
                                        subMode = 1;
                                        subState = 0;
                                    } else if (super.menuItems[super.cursorRow].equals(GameCanvas.gameTexts[58])) {
                                        super.menuItems = null;
                                        setMessage(null, null);
                                        setTheme(1);
                                        loadSceneAssets(0);
                                        subMode = 2;
                                        subState = 0;
                                    }
                                }
                            } else if (subState == 2) {
                                // Deleting zeroes mapSize and saves a 0 x 0 map into the slot.
                                // subState 0 then rereads stats[5] from it.
                                if ((super.keyState[2] & 2097152) != 0) {
                                    short[] size = this.mapSize;
                                    this.mapSize[1] = 0;
                                    size[0] = 0;
                                    saveMap(110 + stats[2]);
                                    subState = 0;
                                } else if ((super.keyState[2] & 4194304) != 0) {
                                    subState = 0;
                                }
                            }
                        } else if (hasSelection()) {
                            awaitingInput = false;
                            if (pressKind == 0) {
                                phase = 1;
                                subState = 100;
                                hoverIndex = 1;
                            }
                        }
                    } else if (subMode == 1) {
                        if (subState == 0) {
                            // An empty slot starts as a fresh 10 x 10 grid of zeros. Otherwise the
                            // slot's map is loaded. The editor images load only once, while
                            // exitImage is null.
                            if (stats[5] == -1000) {
                                this.mapSize[0] = 10;
                                this.mapSize[1] = 10;
                                this.tiles = new byte[this.mapSize[1]][this.mapSize[0]];
                            } else {
                                loadMap(110 + stats[2]);
                            }
                            stats[3] = 1;
                            if (GameCanvas.exitImage == null) {
                                GameCanvas.exitImage = loadImage("/lebg.png");
                                GameCanvas.digitImages[0] = loadImage("/letb0.png");
                                GameCanvas.digitImages[1] = loadImage("/letb1.png");
                            }
                            counters[0] = 5;
                            counters[1] = 5;
                            counters[3] = 1;
                            setMessage(GameCanvas.commandTexts[12], GameCanvas.commandTexts[0]);
                            subState = 1;
                            counters[5] = 0;
                        } else if (subState == 1 && !awaitingInput) {
                            // A cursor axis moves on a new press or once the key has been held
                            // more than 3 frames, clamped to 0..9. tiles therefore needs at least
                            // 10 rows and 10 columns.
                            if ((super.keyState[2] & 65536) == 0 && super.keyState[3] <= 3) {
                                if (((super.keyState[2] & 262144) != 0 || super.keyState[4] > 3) && ++counters[0] > 9) {
                                    counters[0] = 9;
                                }
                            } else if (--counters[0] < 0) {
                                counters[0] = 0;
                            }
                            if ((super.keyState[2] & 131072) == 0 && super.keyState[5] <= 3) {
                                if (((super.keyState[2] & 524288) != 0 || super.keyState[6] > 3) && ++counters[1] > 9) {
                                    counters[1] = 9;
                                }
                            } else if (--counters[1] < 0) {
                                counters[1] = 0;
                            }
                            // This is hysteresis. counters[3] turns 1 below column 3 and 0 above
                            // column 6, and keeps its value for columns 3..6, so it does not flip
                            // each step near the middle.
                            if (counters[3] == 0 && counters[0] < 3) {
                                counters[3] = 1;
                            } else if (counters[3] == 1 && counters[0] > 6) {
                                counters[3] = 0;
                            }
                            // The lowest held bit among bits 0..9 picks the tile value 0..9. -1
                            // means nothing is painted this frame.
                            byte b1 = -1;
                            if ((super.keyState[0] & 1) != 0) {
                                b1 = 0;
                            } else if ((super.keyState[0] & 2) != 0) {
                                b1 = 1;
                            } else if ((super.keyState[0] & 4) != 0) {
                                b1 = 2;
                            } else if ((super.keyState[0] & 8) != 0) {
                                b1 = 3;
                            } else if ((super.keyState[0] & 16) != 0) {
                                b1 = 4;
                            } else if ((super.keyState[0] & 32) != 0) {
                                b1 = 5;
                            } else if ((super.keyState[0] & 64) != 0) {
                                b1 = 6;
                            } else if ((super.keyState[0] & 128) != 0) {
                                b1 = 7;
                            } else if ((super.keyState[0] & 256) != 0) {
                                b1 = 8;
                            } else if ((super.keyState[0] & 512) != 0) {
                                b1 = 9;
                            }
                            // A new press of the tile value already under the cursor erases it to
                            // 0. clearKeyState then stops the still-held key from painting it back
                            // on the next frame.
                            if (super.keyState[2] != 0 && this.tiles[counters[1]][counters[0]] == b1) {
                                b1 = 0;
                                ((GameCanvas) this).clearKeyState();
                            }
                            if (b1 >= 0) {
                                // Type 9 is kept unique by clearing every other 9 before placing.
                                // Type 8 is capped: once 8 or more exist, the cell keeps its
                                // current value, so a ninth 8 is ignored.
                                if (b1 == 9) {
                                    for (int i1 = 0; i1 < this.mapSize[1]; i1++) {
                                        for (int i2 = 0; i2 < this.mapSize[0]; i2++) {
                                            if (this.tiles[i1][i2] == 9) {
                                                this.tiles[i1][i2] = 0;
                                            }
                                        }
                                    }
                                } else if (b1 == 8) {
                                    int i1 = 0;
                                    for (int i2 = 0; i2 < this.mapSize[1]; i2++) {
                                        for (int i3 = 0; i3 < this.mapSize[0]; i3++) {
                                            if (this.tiles[i2][i3] == 8) {
                                                i1++;
                                            }
                                        }
                                    }
                                    if (i1 >= 8) {
                                        b1 = this.tiles[counters[1]][counters[0]];
                                    }
                                }
                                this.tiles[counters[1]][counters[0]] = b1;
                            }
                            // Mask 6291456 is 0x200000 | 0x400000. 0x200000 saves and sets
                            // stats[5] to -1, and 0x400000 discards and rereads the slot's value.
                            if ((super.keyState[2] & 6291456) != 0) {
                                if ((super.keyState[2] & 2097152) != 0) {
                                    saveMap(110 + stats[2]);
                                    stats[5] = -1;
                                } else {
                                    stats[5] = getSlotValue(110 + stats[2]);
                                }
                                setMessage(GameCanvas.gameTexts[57], GameCanvas.commandTexts[2]);
                                subMode = 0;
                                subState = 1;
                            }
                            // The overlay is shown while the cursor is in rows 0..6. Lower rows
                            // only cap overlayOffset at 5.
                            if (counters[1] < 7) {
                                ((GameCanvas) this).showOverlay();
                            } else if (GameCanvas.overlayOffset > 5) {
                                GameCanvas.overlayOffset = 5;
                            }
                        }
                    } else if (subMode == 2) {
                        if (subState == 0) {
                            stats[3] = 1;
                            loadMap(110 + stats[2]);
                            // When initBoard reports false, frames still count but no actor or
                            // tile updates run.
                            this.boardReady = initBoard();
                            stats[0] = 3;
                            stats[1] = 0;
                            stats[10] = 0;
                            this.cursor[4] = 0;
                            this.cursor[5] = 0;
                            this.cursor[6] = 0;
                            this.cursor[7] = -1;
                            this.cursor[8] = 0;
                            this.cursor[9] = 0;
                            this.cursor[10] = 0;
                            this.cursor[11] = 0;
                            this.cursor[12] = 0;
                            this.cursor[16] = 0;
                            // boardFlat is row-major, index row * width + column. With width 10,
                            // row 2 column 3 is 23.
                            this.boardFlat = new byte[this.mapSize[1] * this.mapSize[0]];
                            for (int i1 = 0; i1 < this.mapSize[1]; i1++) {
                                System.arraycopy(this.tiles[i1], 0, this.boardFlat, this.mapSize[0] * i1, this.mapSize[0]);
                            }
                            setMessage(GameCanvas.commandTexts[3], GameCanvas.commandTexts[4]);
                            ((GameCanvas) this).playSound(2 + backgroundStyle, 999);
                            subState = 10;
                        }
                        // This is not an else-if, so the setup frame that sets subState 10 also
                        // runs the first play step.
                        if (subState == 10) {
                            stats[4] = stats[4] + 1;
                            counters[5] = counters[5] + 1;
                            if (super.keyState[0] != 0) {
                                counters[5] = 0;
                            }
                            if ((super.keyState[2] & 1) != 0) {
                                subState = 20;
                            } else if (this.boardReady) {
                                for (int i1 = 0; i1 < this.enemies.length; i1++) {
                                    if (this.cursor[8] >= 0) {
                                        updateActor(i1);
                                    }
                                }
                                movePlayer();
                                if (stats[8] == 0) {
                                    // Unlike the play and replay paths, only the first type-6 tile
                                    // in row-major scan order gets flag 16 here, not every one in
                                    // row 0.
                                    int i1 = 0;
                                    stats[8] = -1;
                                    int i2 = 0;
                                    for (int i3 = 0; i3 < this.mapSize[1]; i3++) {
                                        for (int i4 = 0; i4 < this.mapSize[0]; i4++) {
                                            if (getTile(i4, i3) == 6) {
                                                this.tiles[i3][i4] = 3;
                                                this.tileFlags[i3][i4] = 1;
                                                if (i2 == 0) {
                                                    i2 = 1;
                                                    this.tileFlags[i3][i4] = (byte) (this.tileFlags[i3][i4] | 16);
                                                }
                                            }
                                        }
                                    }
                                }
                                for (short s2 = 0; s2 < this.mapSize[1]; s2++) {
                                    for (short s3 = 0; s3 < this.mapSize[0]; s3++) {
                                        if (this.animData[s2][s3] > 0) {
                                            byte[] row = this.animData[s2];
                                            row[s3] = (byte) (row[s3] - 1);
                                            if (this.animData[s2][s3] == 0) {
                                                this.tiles[s2][s3] = 1;
                                                this.tileFlags[s2][s3] = 2;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (subState == 20) {
                            ((GameCanvas) this).playSound(-1, 1);
                            setMessage(GameCanvas.gameTexts[57], GameCanvas.commandTexts[2]);
                            subMode = 0;
                            subState = 1;
                        } else if (subState == 50) {
                            // A custom slot's time is replaced when none is stored or the new
                            // frame count is smaller.
                            if (stats[5] < 0 || stats[5] > stats[4]) {
                                stats[5] = stats[4];
                                writeSavedValue(110 + stats[2], stats[4]);
                            }
                            ((GameCanvas) this).playSound(6 + backgroundStyle, 1);
                            setMessage(GameCanvas.commandTexts[1], null);
                            subState = 51;
                        } else if (subState == 51 && hasStatusE()) {
                            ((GameCanvas) this).playSound(-1, 1);
                            stats[5] = getSlotValue(110 + stats[2]);
                            setMessage(GameCanvas.gameTexts[57], GameCanvas.commandTexts[2]);
                            subMode = 0;
                            subState = 1;
                        }
                    }
                } else if (state == 15) {
                    if (subState == 0) {
                        if (hasStatusD()) {
                            // menuPhase scrolls the text lines from 0 up to
                            // buttonLabelsUnused.length - musicOn.
                            if (GameCanvas.menuPhase < GameCanvas.buttonLabelsUnused.length - GameCanvas.musicOn) {
                                GameCanvas.menuPhase++;
                            }
                        } else if (hasStatusC() && GameCanvas.menuPhase > 0) {
                            GameCanvas.menuPhase--;
                        }
                    }
                    // In state 15, E or 60 frames after the first step loads the next bonusValues
                    // level. subState 1, 2 and 3 give themes 3, 4 and 2, and after the last level
                    // the app exits.
                    if (hasStatusE() || subState > 0 && GameCanvas.frameCounter > 60) {
                        subState++;
                        if (subState - 1 < bonusValues.length) {
                            GameCanvas.frameCounter = 0;
                            backgroundStyle = 1;
                            stats[2] = bonusValues[subState - 1];
                            stats[3] = 2 + (subState % 3);
                            stats[4] = 0;
                            loadSceneAssets(stats[3] - 1);
                            setTheme(stats[3] - 1 + 1);
                            loadMap(stats[2]);
                            initBoard();
                            setMessage(GameCanvas.commandTexts[1], null);
                        } else {
                            ((GameCanvas) this).exitApp();
                        }
                    }
                }
            } else if (!awaitingInput) {
                // In states 11 and 13, A and B cycle subState 0..2 through help, about and credits
                // lines, and each change resets the scroll to the top.
                if (state == 11 && (hasStatusA() || hasStatusB())) {
                    if (hasStatusA()) {
                        if (--subState < 0) {
                            subState = 2;
                        }
                    } else if (hasStatusB() && ++subState > 2) {
                        subState = 0;
                    }
                    if (subState == 0) {
                        GameCanvas.buttonLabelsUnused = GameCanvas.helpLines;
                    }
                    if (subState == 1) {
                        GameCanvas.buttonLabelsUnused = GameCanvas.aboutLines;
                    }
                    if (subState == 2) {
                        GameCanvas.buttonLabelsUnused = GameCanvas.creditsLines;
                    }
                    GameCanvas.menuPhase = 0;
                } else if (hasStatusD()) {
                    if (GameCanvas.menuPhase < GameCanvas.buttonLabelsUnused.length - GameCanvas.musicOn) {
                        GameCanvas.menuPhase++;
                    }
                } else if (hasStatusC()) {
                    if (GameCanvas.menuPhase > 0) {
                        GameCanvas.menuPhase--;
                    }
                } else if ((super.keyState[2] & 4194304) != 0) {
                    hoverIndex = 0;
                }
            } else if (hasSelection()) {
                awaitingInput = false;
                if (pressKind == 0) {
                    phase = 1;
                    subState = 100;
                    hoverIndex = 1;
                }
            }
        } catch (Throwable e2) {
        }
    }

}
