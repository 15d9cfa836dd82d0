/**
 * Each enemies row is an int[] of at least 17 slots, since updateActor reads up to [16]. tiles,
 * animData and tileFlags are indexed [row][column].
 */
public final class GameState extends BaseCanvas implements Runnable {
	public static boolean active = true;

	public static final int WHITE = BaseCanvas.makeRgb(255, 255, 255);
	public static int level = 0;
	public static int phase = 0;
	public static int state = 0;
	public static int[] stats = new int[13];
	public short[] mapSize = new short[2]; // x, y
	public byte[][] tiles;
	public byte[][] animData;
	public byte[][] tileFlags;
	public int[] cursor = new int[17];
	public int[][] enemies;
	
	/**
	 * Runs one movement step for actor index. [0] and [1] are the pixel centre of a 12x12 box on a
	 * grid of 12-pixel tiles, so x / 12 is the column and a centred actor sits at column * 12 + 6
	 * (column 3 gives 42). [12] holds the pending move: 0 none, 4 up, 8 down, 16 left, 32 right,
	 * 64 fall.
	 */
	public final void updateActor(int index) {
		// [16] is set only when this step lands the actor on top of another actor. It is cleared
		// again at the end unless a lower corner is over kind 0 or 3.
		this.enemies[index][16] = 0;
		// in state 1 the actor only counts [10] up to 6 before it becomes active again
		if (this.enemies[index][8] == 0) {
			if (this.enemies[index][13] == 0) {
				// reset marked tiles below the actor's left and right edge
				if (getTileData((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] + 6) / 12) >= 68) {
					this.animData[(this.enemies[index][1] + 6) / 12][(this.enemies[index][0] - 1) / 12] = 0;
					this.tiles[(this.enemies[index][1] + 6) / 12][(this.enemies[index][0] - 1) / 12] = 1;
					this.tileFlags[(this.enemies[index][1] + 6) / 12][(this.enemies[index][0] - 1) / 12] = 2;
					cursor[10] = 0;
					this.cursor[7] = -1;
				}
				if (getTileData(this.enemies[index][0] / 12, (this.enemies[index][1] + 6) / 12) >= 68) {
					this.animData[(this.enemies[index][1] + 6) / 12][this.enemies[index][0] / 12] = 0;
					this.tiles[(this.enemies[index][1] + 6) / 12][this.enemies[index][0] / 12] = 1;
					this.tileFlags[(this.enemies[index][1] + 6) / 12][this.enemies[index][0] / 12] = 2;
					cursor[10] = 0;
					this.cursor[7] = -1;
				}
				// No falling while [5] or [6] holds the actor at tile 4 or inside tile 3.
				if (this.enemies[index][5] == 0 && this.enemies[index][6] == 0) {
					// The actor falls only when both lower corners, x - 6 and x + 5, are over kind
					// 0 or 3. Each step is 2 pixels, and bit 1 of [4] marks downward motion.
					if ((getTileKind((this.enemies[index][0] - 6) / 12, (this.enemies[index][1] + 6) / 12) == 0 || getTileKind((this.enemies[index][0] - 6) / 12, (this.enemies[index][1] + 6) / 12) == 3) && (getTileKind((this.enemies[index][0] + 6 - 1) / 12, (this.enemies[index][1] + 6) / 12) == 0 || getTileKind((this.enemies[index][0] + 6 - 1) / 12, (this.enemies[index][1] + 6) / 12) == 3)) {
						this.enemies[index][1] = this.enemies[index][1] + 2;
						this.enemies[index][4] = this.enemies[index][4] | 1;
						int j;
						for (j = 0; j < this.enemies.length; ++j) {
							// equals on arrays compares identity, so this skips the actor's own
							// row. The probe is the 1-pixel strip at this actor's bottom edge
							// against the top 2 pixels of each other actor.
							if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(this.enemies[index][0] - 6, this.enemies[index][1] + 6 - 1, 12, 1, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 2) == 1) {
								// The actor comes to rest exactly one tile above the actor below
								// it.
								this.enemies[index][1] = this.enemies[j][1] - 12;
								this.enemies[index][16] = 1;
								break;
							}
						}
						// Only an unobstructed fall snaps x to the column centre and starts move
						// 64, so x = 40 becomes 42.
						if (j == this.enemies.length) {
							this.enemies[index][0] = this.enemies[index][0] / 12 * 12 + 6;
							this.enemies[index][12] = 64;
						}
					} else {
						// When supported, y snaps to the row centre, so y = 47 becomes 42.
						this.enemies[index][1] = this.enemies[index][1] / 12 * 12 + 6;
					}
				}

				// Positions change 2 pixels at a time, so y % 12 lands on 5 or 6 depending on
				// parity. The window (4, 6] catches both.
				if (this.enemies[index][0] % 12 == 6 && 4 < this.enemies[index][1] % 12 && this.enemies[index][1] % 12 <= 6) {
					int mobTileX = this.enemies[index][0] / 12;
					int mobTileY = this.enemies[index][1] / 12;
					// [11] lets the actor hold one tile 7 at a time. It is put back above the
					// actor on entering the [13] == 1 state, or taken off stats[8] if it cannot be
					// placed or the actor is reset.
					if (this.enemies[index][11] == 0 && getTile(mobTileX, mobTileY) == 7) {
						this.tiles[mobTileY][mobTileX] = 0;
						this.enemies[index][11] = 1;
					}
				}

				// A new route is chosen only when no move is pending. A move is cleared once the
				// actor reaches a tile centre, so the choice is made once per tile.
				if (this.enemies[index][12] == 0) {
					int curCX = this.cursor[0] / 12;
					int curCY = this.cursor[1] / 12;
					// mobTY comes from x, so it is a column, like curCX.
					int mobTY = this.enemies[index][0] / 12;
					int mobCY;
					// This is the same row as the cursor, so the scan walks columns toward it. n
					// is the first tile 3 or 4 in the row, r the first blocking cell (kind >= 2 or
					// data > 0), l the first gap or tile 7 below before r, and m a ladder-type
					// tile below. After r is found, the scan goes on only while the row or the row
					// below can still be passed.
					if ((mobCY = this.enemies[index][1] / 12) == curCY) { 
						int l = -1;
						int m = -1;
						int n = -1;
						int o = -1;
						int p = -1;
						int q = -1;
						int r = -1;
						int s;
						if (this.cursor[0] < this.enemies[index][0]) {
							for (s = mobTY - 1; s > curCX; --s) {
								boolean ls = true;
								boolean lsd = true;
								byte stlt = getTile(s, mobCY);
								byte stld = getTile(s, mobCY + 1);
								if (r < 0) {
									if (stlt == 3 || stlt == 4) {
										if (n < 0) {
											n = s;
										}
									} else {
										ls = false;
										if (getTileKind(s, mobCY) >= 2 || getTileData(s, mobCY) > 0) {
											r = s;
										}
									}
									if (stld == 0 && getTileData(s, mobCY + 1) == 0 || stld == 5 || stld == 6) {
										lsd = false;
										if (r < 0 && l < 0) {
											l = s;
										}
									} else {
										if (r < 0 && l < 0 && stld == 7) {
											l = s;
										}
										if (r < 0 && m < 0 && stld == 3 || stld == 4) {
											m = s;
										}
									}
								} else {
									if (stlt != 3 && stlt != 4) {
										ls = false;
									}

									if (stld == 0 && getTileData(s, mobCY + 1) == 0 || stld == 5 || stld == 6) {
										lsd = false;
									}
								}
								if (ls == false && lsd == false) {
									break;
								}
							}
							// The loop reached the cursor column without a break, so the actor
							// walks straight at it.
							if (s == curCX) {
								this.enemies[index][12] = 16;
							} else {
								byte stlt = getTile(mobTY, mobCY);
								byte stlt2 = getTile(mobTY, mobCY + 1);
								if (stlt2 == 3) {
									this.enemies[index][12] = 8;
								} else if (stlt == 3) {
									this.enemies[index][12] = 4;
								} else {
									// There is no straight path and no tile 3 here or below. Look
									// the other way for p (tile 3 or 4 in the row), o (tile 3 or 4
									// below) or q (a gap, 7, 5 or 6 below), stopping at the first
									// one or at a blocking cell.
									for (s = mobTY + 1; s < this.mapSize[0]; ++s) {
										byte stild = getTile(s, mobCY + 1);
										byte stilt = getTile(s, mobCY);
										if (getTileKind(s, mobCY) >= 2 || getTileData(s, mobCY) > 0) {
											break;
										}
										if (stilt == 3 || stilt == 4 && getTileAux(s, mobCY) != mobCY) {
											p = s;
											break;
										}
										if (stild == 3 || stild == 4) {
											o = s;
											break;
										}
										if (stild == 0 && getTileData(s, mobCY + 1) == 0 || stild == 7 || stild == 5 || stild == 6) {
											q = s;
											break;
										}
									}
									// When neither n nor p was found, the preference order is m,
									// o, l, q. Otherwise the actor heads for the nearer of n and
									// p.
									if (n < 0 && p < 0) {
										if (m >= 0) {
											this.enemies[index][12] = 16;
										} else if (o >= 0) {
											this.enemies[index][12] = 32;
										} else if (l >= 0) {
											this.enemies[index][12] = 16;
										} else if (q >= 0) {
											this.enemies[index][12] = 32;
										} else {
											this.enemies[index][12] = 0;
										}
									} else if (p < 0) {
										this.enemies[index][12] = 16;
									} else if (n < 0) {
										this.enemies[index][12] = 32;
									} else {
										int d1 = Math.abs(mobTY - n);
										int d2 = Math.abs(mobTY - p);
										if (d1 < d2) {
											this.enemies[index][12] = 16;
										} else if (d1 > d2) {
											this.enemies[index][12] = 32;
										} else {
											// Equal distances go toward p only when n has tile 2
											// below and p does not.
											if (getTile(n, mobCY + 1) == 2 && getTile(p, mobCY + 1) != 2) {
												this.enemies[index][12] = 32;
											} else {
												this.enemies[index][12] = 16;
											}
										}
									}
								}
							}
						} else {
							// This mirrors the left-hand scan with the directions swapped.
							for (s = mobTY + 1; s < curCX; ++s) {
								boolean ls = true;
								boolean lsd = true;
								byte stlt = getTile(s, mobCY);
								byte stld = getTile(s, mobCY + 1);
								if (r < 0) {
									if (stlt == 3 || stlt == 4) {
										if (n < 0) {
											n = s;
										}
									} else {
										ls = false;
										if (getTileKind(s, mobCY) >= 2 || getTileData(s, mobCY) > 0) {
											r = s;
										}
									}
									if (stld == 0 && getTileData(s, mobCY + 1) == 0 || stld == 5 || stld == 6) {
										lsd = false;
										if (r < 0 && l < 0) {
											l = s;
										}
									} else {
										if (r < 0 && l < 0 && stld == 7) {
											l = s;
										}
										if (r < 0 && m < 0 && stld == 3 || stld == 4) {
											m = s;
										}
									}
								} else {
									if (stlt != 3 && stlt != 4) {
										ls = false;
									}

									if (stld == 0 && getTileData(s, mobCY + 1) == 0 || stld == 5 || stld == 6) {
										lsd = false;
									}
								}
								if (ls == false && lsd == false) {
									break;
								}
							}
							if (s == curCX) {
								this.enemies[index][12] = 32;
							} else {
								byte stlt = getTile(mobTY, mobCY);
								byte stlt2 = getTile(mobTY, mobCY + 1);
								if (stlt2 == 3) {
									this.enemies[index][12] = 8;
								} else if (stlt == 3) {
									this.enemies[index][12] = 4;
								} else {
									for (s = mobTY - 1; s >= 0; --s) {
										byte stild = getTile(s, mobCY + 1);
										byte stilt = getTile(s, mobCY);
										if (getTileKind(s, mobCY) >= 2 || getTileData(s, mobCY) > 0) {
											break;
										}
										if (stilt == 3 || stilt == 4 && getTileAux(s, mobCY) != mobCY) {
											p = s;
											break;
										}
										if (stild == 3 || stild == 4) {
											o = s;
											break;
										}
										if (stild == 0 && getTileData(s, mobCY + 1) == 0 || stild == 7 || stild == 5 || stild == 6) {
											q = s;
											break;
										}
									}
									if (n < 0 && p < 0) {
										if (m >= 0) {
											this.enemies[index][12] = 32;
										} else if (o >= 0) {
											this.enemies[index][12] = 16;
										} else if (l >= 0) {
											this.enemies[index][12] = 32;
										} else if (q >= 0) {
											this.enemies[index][12] = 16;
										} else {
											this.enemies[index][12] = 0;
										}
									} else if (p < 0) {
										this.enemies[index][12] = 32;
									} else if (n < 0) {
										this.enemies[index][12] = 16;
									} else {
										int d1 = Math.abs(mobTY - n);
										int d2 = Math.abs(mobTY - p);
										if (d1 < d2) {
											this.enemies[index][12] = 32;
										} else if (d1 > d2) {
											this.enemies[index][12] = 16;
										} else {
											if (getTile(n, mobCY + 1) == 2 && getTile(p, mobCY + 1) != 2) {
												this.enemies[index][12] = 32;
											} else {
												this.enemies[index][12] = 32;
											}
										}
									}
								}
							}
						}
					} else if (mobCY > curCY) {
						// The cursor row is above. A tile 3 whose getTileHeight equals curCY is
						// taken at once (kind 0). Otherwise a height below curCY (kind 1, largest
						// such height) beats a height above it (kind 2, smallest such height), so
						// both aim for the value nearest curCY.
						int climbX = -1;
						int climbKind = -1;
						int climbValue = 0;
						int dropX = -1;
						// Bit 2 of [4] is set by moves right and cleared by moves left, so the
						// first scan runs toward the facing side, starting at distance 0 in the
						// actor's own column. The second scan starts at distance 1 and replaces an
						// exact match only when strictly nearer, so ties go to the facing side.
						if ((this.enemies[index][4] & 2) == 0) {
							int leftX, rightX;
							for (leftX = mobTY, rightX = climbValue; leftX >= 0; --leftX, ++rightX) {
								byte stlt = getTile(leftX, mobCY);
								byte stld = getTile(leftX, mobCY + 1);
								byte slktt = getTileKind(leftX, mobCY);
								byte slktd = getTileKind(leftX, mobCY + 1);
								// Kind 2 or more in the row ends the scan in this direction.
								if (slktt >= 2) {
									break;
								}
								if (stlt == 3) {
									byte slt;
									if ((slt = getTileHeight(leftX, mobCY)) == curCY) {
										climbX = leftX;
										climbKind = 0;
										climbValue = rightX;
										break;
									} else if (slt < curCY) {
										if (climbKind < 0 || climbKind == 2 || climbKind == 1 && slt > getTileHeight(climbX, mobCY)) {
											climbX = leftX;
											climbKind = 1;
											climbValue = rightX;
										}
									} else if (climbKind < 0 || climbKind == 2 && slt < getTileHeight(climbX, mobCY)) {
										climbX = leftX;
										climbKind = 2;
										climbValue = rightX;
									}
								}
								// A lower kind of 2 or below 0 lets the scan go on. Any other kind
								// makes the column a drop candidate, with the lowest getTileAux
								// winning. The scan then ends there unless tile 3 below, or tile 3
								// or 4 in the row, keeps it going.
								if (slktd < 0 || slktd == 2) {
								} else {
									if (dropX < 0 || getTileAux(leftX, mobCY + 1) < getTileAux(dropX, mobCY + 1)) {
										dropX = leftX;
									}

									if (stld != 3 && stlt != 3 && stlt != 4) {
										break;
									}
								}
							}
							for (leftX = mobTY + 1, rightX = 1; leftX < this.mapSize[0]; ++leftX, ++rightX) {
								byte stlt = getTile(leftX, mobCY);
								byte stld = getTile(leftX, mobCY + 1);
								byte slktt = getTileKind(leftX, mobCY);
								byte slktd = getTileKind(leftX, mobCY + 1);
								if (slktt >= 2) {
									break;
								}
								if (stlt == 3) {
									byte slt;
									if ((slt = getTileHeight(leftX, mobCY)) == curCY) {
										if (climbKind == 0) {
											if (rightX < climbValue) {
												climbX = leftX;
											}
											break;
										}
										climbX = leftX;
										break;
									} else if (slt < curCY) {
										if (climbKind < 0 || climbKind == 2 || climbKind == 1 && slt > getTileHeight(climbX, mobCY)) {
											climbX = leftX;
											climbKind = 1;
											climbValue = rightX;
										}
									} else if (climbKind < 0 || climbKind == 2 && slt < getTileHeight(climbX, mobCY)) {
										climbX = leftX;
										climbKind = 2;
										climbValue = rightX;
									}
								}
								if (slktd < 0 || slktd == 2) {
								} else {
									if (dropX < 0 || getTileAux(leftX, mobCY + 1) < getTileAux(dropX, mobCY + 1)) {
										dropX = leftX;
									}
									if (stld != 3 && stlt != 3 && stlt != 4) {
										break;
									}
								}
							}
						} else {
							int leftX, rightX;
							for (leftX = mobTY, rightX = climbValue; leftX < this.mapSize[0]; ++leftX, ++rightX) {
								byte stlt = getTile(leftX, mobCY);
								byte stld = getTile(leftX, mobCY + 1);
								byte slktt = getTileKind(leftX, mobCY);
								byte slktd = getTileKind(leftX, mobCY + 1);
								if (slktt >= 2) {
									break;
								}
								if (stlt == 3) {
									byte slt;
									if ((slt = getTileHeight(leftX, mobCY)) == curCY) {
										climbX = leftX;
										climbKind = 0;
										climbValue = rightX;
										break;
									} else if (slt < curCY) {
										if (climbKind < 0 || climbKind == 2 || climbKind == 1 && slt > getTileHeight(climbX, mobCY)) {
											climbX = leftX;
											climbKind = 1;
											climbValue = rightX;
										}
									} else if (climbKind < 0 || climbKind == 2 && slt < getTileHeight(climbX, mobCY)) {
										climbX = leftX;
										climbKind = 2;
										climbValue = rightX;
									}
								}
								if (slktd < 0 || slktd == 2) {
								} else {
									if (dropX < 0 || getTileAux(leftX, mobCY + 1) < getTileAux(dropX, mobCY + 1)) {
										dropX = leftX;
									}
									if (stld != 3 && stlt != 3 && stlt != 4) {
										break;
									}
								}
							}
							for (leftX = mobTY - 1, rightX = 1; leftX >= 0; --leftX, ++rightX) {
								byte stlt = getTile(leftX, mobCY);
								byte stld = getTile(leftX, mobCY + 1);
								byte slktt = getTileKind(leftX, mobCY);
								byte slktd = getTileKind(leftX, mobCY + 1);
								if (slktt >= 2) {
									break;
								}
								if (stlt == 3) {
									byte slt;
									if ((slt = getTileHeight(leftX, mobCY)) == curCY) {
										if (climbKind == 0) {
											if (rightX < climbValue) {
												climbX = leftX;
											}
											break;
										}
										climbX = leftX;
										break;
									} else if (slt < curCY) {
										if (climbKind < 0 || climbKind == 2 || climbKind == 1 && slt > getTileHeight(climbX, mobCY)) {
											climbX = leftX;
											climbKind = 1;
											climbValue = rightX;
										}
									} else if (climbKind < 0 || climbKind == 2 && slt < getTileHeight(climbX, mobCY)) {
										climbX = leftX;
										climbKind = 2;
										climbValue = rightX;
									}
								}
								if (slktd < 0 || slktd == 2) {
								} else {
									if (dropX < 0 || getTileAux(leftX, mobCY + 1) < getTileAux(dropX, mobCY + 1)) {
										dropX = leftX;
									}
									if (stld != 3 && stlt != 3 && stlt != 4) {
										break;
									}
								}
							}
						}

						// With the cursor above, a climb point wins over a drop point. Standing on
						// the climb point gives 4.
						if (climbX >= 0) {
							if (climbX < mobTY) {
								this.enemies[index][12] = 16;
							} else if (climbX > mobTY) {
								this.enemies[index][12] = 32;
							} else {
								this.enemies[index][12] = 4;
							}
						} else if (dropX >= 0) {
							if (dropX < mobTY) {
								this.enemies[index][12] = 16;
							} else if (dropX > mobTY) {
								this.enemies[index][12] = 32;
							} else {
								this.enemies[index][12] = 8;
							}
						} else {
							this.enemies[index][12] = 0;
						}
					} else {
						// The cursor row is below. The scans are the same, but drop points are
						// ranked against curCY. Tile 3 is kept only as a fallback: the one with
						// the greatest height.
						int climbX = -1;
						int dropX = -1;
						int dropKind = -1;
						int dropValue = 0;
						if ((this.enemies[index][4] & 2) == 0) {
							int leftX, rightX;
							for (leftX = mobTY, rightX = dropValue; leftX >= 0; --leftX, ++rightX) {
								byte stlt = getTile(leftX, mobCY);
								byte stld = getTile(leftX, mobCY + 1);
								byte slktt = getTileKind(leftX, mobCY);
								byte slktd = getTileKind(leftX, mobCY + 1);
								if (slktt >= 2) {
									break;
								}
								if (stlt == 3) {
									byte slt = getTileHeight(leftX, mobCY);
									if (climbX < 0 || slt > getTileHeight(climbX, mobCY)) {
										climbX = leftX;
									}
								}
								if (slktd < 0 || slktd == 2) {
								} else {
									byte slt;
									if ((slt = getTileAux(leftX, mobCY + 1)) == curCY) {
										if (dropKind != 0) {
											dropX = leftX;
											dropKind = 0;
											dropValue = rightX;
											break;
										}
									} else if (slt < curCY) {
										if (dropKind < 0 || dropKind == 2 || dropKind == 1 && slt > getTileAux(dropX, mobCY + 1)) {
											dropX = leftX;
											dropKind = 1;
											dropValue = rightX;
										}
									} else if (dropKind < 0 || dropKind == 2 && slt < getTileAux(dropX, mobCY + 1)) {
										dropX = leftX;
										dropKind = 2;
										dropValue = rightX;
									}
									if (stld != 3 && stlt != 3 && stlt != 4) {
										break;
									}
								}
							}
							for (leftX = mobTY + 1, rightX = 1; leftX < this.mapSize[0]; ++leftX, ++rightX) {
								byte stlt = getTile(leftX, mobCY);
								byte stld = getTile(leftX, mobCY + 1);
								byte slktt = getTileKind(leftX, mobCY);
								byte slktd = getTileKind(leftX, mobCY + 1);
								if (slktt >= 2) {
									break;
								}
								if (stlt == 3) {
									byte slt = getTileHeight(leftX, mobCY);
									if (climbX < 0 || slt > getTileHeight(climbX, mobCY)) {
										climbX = leftX;
									}
								}
								if (slktd < 0 || slktd == 2) {
								} else {
									byte slt;
									if ((slt = getTileAux(leftX, mobCY + 1)) == curCY) {
										if (dropKind != 0 || (dropKind == 0 && rightX < dropValue)) {
											dropX = leftX;
											break;
										}
									} else if (slt < curCY) {
										if (dropKind < 0 || dropKind == 2 || dropKind == 1 && slt > getTileAux(dropX, mobCY + 1)) {
											dropX = leftX;
											dropKind = 1;
											dropValue = rightX;
										}
									} else if (dropKind < 0 || dropKind == 2 && slt < getTileAux(dropX, mobCY + 1)) {
										dropX = leftX;
										dropKind = 2;
										dropValue = rightX;
									}
									if (stld != 3 && stlt != 3 && stlt != 4) {
										break;
									}
								}
							}
						} else {
							int leftX, rightX;
							for (leftX = mobTY, rightX = dropValue; leftX < this.mapSize[0]; ++leftX, ++rightX) {
								byte stlt = getTile(leftX, mobCY);
								byte stld = getTile(leftX, mobCY + 1);
								byte slktt = getTileKind(leftX, mobCY);
								byte slktd = getTileKind(leftX, mobCY + 1);
								if (slktt >= 2) {
									break;
								}
								if (stlt == 3) {
									byte slt = getTileHeight(leftX, mobCY);
									if (climbX < 0 || slt > getTileHeight(climbX, mobCY)) {
										climbX = leftX;
									}
								}
								if (slktd < 0 || slktd == 2) {
								} else {
									byte slt;
									if ((slt = getTileAux(leftX, mobCY + 1)) == curCY) {
										if (dropKind != 0) {
											dropX = leftX;
											dropKind = 0;
											dropValue = rightX;
											break;
										}
									} else if (slt < curCY) {
										if (dropKind < 0 || dropKind == 2 || dropKind == 1 && slt > getTileAux(dropX, mobCY + 1)) {
											dropX = leftX;
											dropKind = 1;
											dropValue = rightX;
										}
									} else if (dropKind < 0 || dropKind == 2 && slt < getTileAux(dropX, mobCY + 1)) {
										dropX = leftX;
										dropKind = 2;
										dropValue = rightX;
									}
									if (stld != 3 && stlt != 3 && stlt != 4) {
										break;
									}
								}
							}
							for (leftX = mobTY - 1, rightX = 1; leftX >= 0; --leftX, ++rightX) {
								byte stlt = getTile(leftX, mobCY);
								byte stld = getTile(leftX, mobCY + 1);
								byte slktt = getTileKind(leftX, mobCY);
								byte slktd = getTileKind(leftX, mobCY + 1);
								if (slktt >= 2) {
									break;
								}
								if (stlt == 3) {
									byte slt = getTileHeight(leftX, mobCY);
									if (climbX < 0 || slt > getTileHeight(climbX, mobCY)) {
										climbX = leftX;
									}
								}
								if (slktd < 0 || slktd == 2) {
								} else {
									byte slt;
									if ((slt = getTileAux(leftX, mobCY + 1)) == curCY) {
										if (dropKind != 0 || (dropKind == 0 && rightX < dropValue)) {
											dropX = leftX;
											break;
										}
									} else if (slt < curCY) {
										if (dropKind < 0 || dropKind == 2 || dropKind == 1 && slt > getTileAux(dropX, mobCY + 1)) {
											dropX = leftX;
											dropKind = 1;
											dropValue = rightX;
										}
									} else if (dropKind < 0 || dropKind == 2 && slt < getTileAux(dropX, mobCY + 1)) {
										dropX = leftX;
										dropKind = 2;
										dropValue = rightX;
									}
									if (stld != 3 && stlt != 3 && stlt != 4) {
										break;
									}
								}
							}
						}

						// With the cursor below, a drop point wins over a climb point.
						if (dropX >= 0) {
							if (dropX < mobTY) {
								this.enemies[index][12] = 16;
							} else if (dropX > mobTY) {
								this.enemies[index][12] = 32;
							} else {
								// A drop in the actor's own column goes down if the actor is at
								// tile 4, inside tile 3 or above tile 3. Otherwise it steps toward
								// the facing side.
								if (this.enemies[index][6] == 1 || this.enemies[index][5] == 1 || getTile(dropX, mobCY + 1) == 3) {
									this.enemies[index][12] = 8;
								} else {
									if ((this.enemies[index][4] & 2) == 0) {
										this.enemies[index][12] = 16;
									} else {
										this.enemies[index][12] = 32;
									}
								}
							}
						} else if (climbX >= 0) {
							if (climbX < mobTY) {
								this.enemies[index][12] = 16;
							} else if (climbX > mobTY) {
								this.enemies[index][12] = 32;
							} else {
								this.enemies[index][12] = 4;
							}
						} else {
							this.enemies[index][12] = 0;
						}
					}
				}
				// The up move probes 2 pixels above the top edge. At the top of the map stud stays
				// -1 and the move is dropped. Only another actor above this one blocks the step;
				// one below does not.
				if (this.enemies[index][12] == 4) {
					byte stud = -1;
					if (this.enemies[index][1] - 6 - 2 >= 0) {
						stud = getTileKind(this.enemies[index][0] / 12, (this.enemies[index][1] - 6 - 2) / 12);
					}

					if ((stud == 0 || stud == 1) && (getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3)) {
						int j, newX = this.enemies[index][0] / 12 * 12 + 6, newY = this.enemies[index][1] - 2;
						for (j = 0; j < this.enemies.length; ++j) {
							if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(newX - 6, newY - 6, 12, 12, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 12) == 1 && this.enemies[index][1] > this.enemies[j][1]) {
								this.enemies[index][12] = 0;
								break;
							}
						}
						if (j == this.enemies.length) {
							this.enemies[index][0] = newX;
							this.enemies[index][1] = newY;
							// This clears bit 1. & 0xfe also drops any bits above the low byte.
							this.enemies[index][4] = this.enemies[index][4] & 0xfe;
						}
					} else {
						this.enemies[index][12] = 0;
					}
				} else if (this.enemies[index][12] == 8) {
					if (this.enemies[index][5] == 0) {
						// Without tile 4 support, the step down needs tile 3 in the actor's span
						// or just below. It stops where kind 2 lies 2 pixels under the bottom
						// edge.
						if (getTileKind(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1 + 2) / 12) == 2 || !(getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6) / 12) == 3)) {
							this.enemies[index][12] = 0;
						} else {
							int j, newX = this.enemies[index][0] / 12 * 12 + 6, newY = this.enemies[index][1] + 2;
							for (j = 0; j < this.enemies.length; ++j) {
								if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(newX - 6, newY - 6, 12, 12, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 12) == 1 && this.enemies[index][1] < this.enemies[j][1]) {
									this.enemies[index][12] = 0;
									break;
								}
							}
							if (j == this.enemies.length) {
								this.enemies[index][0] = newX;
								this.enemies[index][1] = newY;
								this.enemies[index][4] = this.enemies[index][4] | 1;
							}
						}
					} else {
						// At tile 4 only the kind 2 check applies.
						if (getTileKind(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1 + 2) / 12) == 2) {
							this.enemies[index][12] = 0;
						} else {
							int j, newX = this.enemies[index][0] / 12 * 12 + 6, newY = this.enemies[index][1] + 2;
							for (j = 0; j < this.enemies.length; ++j) {
								if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(newX - 6, newY - 6, 12, 12, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 12) == 1 && this.enemies[index][1] < this.enemies[j][1]) {
									this.enemies[index][12] = 0;
									break;
								}
							}
							if (j == this.enemies.length) {
								this.enemies[index][0] = newX;
								this.enemies[index][1] = newY;
								this.enemies[index][4] = this.enemies[index][4] | 1;
							}
						}
					}
				} else if (this.enemies[index][12] == 16) {
					byte stud = -1;
					// At the left edge of the map stud stays -1 and the move ends.
					if (this.enemies[index][0] - 6 - 2 >= 0) {
						stud = getTileKind((this.enemies[index][0] - 6 - 2) / 12, this.enemies[index][1] / 12);
					}

					if (stud != 0 && stud != 1) {
						this.enemies[index][12] = 0;
					} else {
						// Moving left also snaps y to the row centre.
						int j, newX = this.enemies[index][0] - 2, newY = this.enemies[index][1] / 12 * 12 + 6;
						for (j = 0; j < this.enemies.length; ++j) {
							if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(newX - 6, newY - 6, 12, 12, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 12) == 1 && this.enemies[index][0] > this.enemies[j][0]) {
								this.enemies[index][12] = 0;
								break;
							}
						}
						if (j == this.enemies.length) {
							this.enemies[index][0] = newX;
							this.enemies[index][1] = newY;
							// Clearing bit 2 records facing left. & 0xfd keeps only the low byte.
							this.enemies[index][4] = this.enemies[index][4] & 0xfd;
						}
					}
				} else if (this.enemies[index][12] == 32) {
					byte stud;
					if ((stud = getTileKind((this.enemies[index][0] + 6 - 1 + 2) / 12, this.enemies[index][1] / 12)) != 0 && stud != 1) {
						this.enemies[index][12] = 0;
					} else {
						int j, newX = this.enemies[index][0] + 2, newY = this.enemies[index][1];
						for (j = 0; j < this.enemies.length; ++j) {
							if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(newX - 6, newY - 6, 12, 12, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 12) == 1 && this.enemies[index][0] < this.enemies[j][0]) {
								this.enemies[index][12] = 0;
								break;
							}
						}
						if (j == this.enemies.length) {
							this.enemies[index][0] = newX;
							this.enemies[index][1] = newY;
							// Setting bit 2 records facing right.
							this.enemies[index][4] = this.enemies[index][4] | 2;
						}
					}
				}
				// This clamps the centre so the 12-pixel box stays on the map. With mapSize[0] =
				// 20, x stays within 6..234.
				if (this.enemies[index][0] < 6) {
					this.enemies[index][0] = 6;
				} else if (this.enemies[index][0] > this.mapSize[0] * 12 - 6) {
					this.enemies[index][0] = this.mapSize[0] * 12 - 6;
				}
				if (this.enemies[index][1] < 6) {
					this.enemies[index][1] = 6;
				} else if (this.enemies[index][1] > this.mapSize[1] * 12 - 6) {
					this.enemies[index][1] = this.mapSize[1] * 12 - 6;
				}

				// [5] is set when the top edge is less than 2 pixels into a row with tile 4 under
				// either probe. y then snaps to that row's centre, so y = 43 gives (37 / 12) * 12
				// + 6 = 42.
				if ((this.enemies[index][1] - 6) % 12 < 2 && (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 6) / 12) == 4 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 6) / 12) == 4)) {
					this.enemies[index][1] = ((this.enemies[index][1] - 6) / 12) * 12 + 6;
					this.enemies[index][5] = 1;
				} else {
					this.enemies[index][5] = 0;
				}
				// [6] is set when any of four sample points is inside tile 3, and a fall ends
				// there.
				if (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3) {
					this.enemies[index][6] = 1;
					if (this.enemies[index][12] == 64) {
						this.enemies[index][12] = 0;
					}
				} else {
					this.enemies[index][6] = 0;
				}

				// Tile 1 at the centre sends the actor to the reset below.
				if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) == 1) {
					this.enemies[index][13] = 2;
				} else {
					this.enemies[index][13] = 0;
				}

				// Frames are 0-1 for moving right, 2-3 for left, 4-5 on tile 3, 6-7 and 11-12 at
				// tile 4, 8 or 9 on entering [13] == 1, and 10 for falling. [10] & 1 alternates
				// within a pair.
				if (this.enemies[index][12] == 0) {
					if (this.enemies[index][5] == 1) {
						if ((this.enemies[index][4] & 2) == 0) {
							this.enemies[index][9] = 6 + (this.enemies[index][10] & 1);
						} else {
							this.enemies[index][9] = 11 + (this.enemies[index][10] & 1);
						}
					} else if (this.enemies[index][6] == 1) {
						this.enemies[index][9] = 4 + (this.enemies[index][10] & 1);
					} else {
						if ((this.enemies[index][4] & 2) == 0) {
							this.enemies[index][9] = 2;
						} else {
							this.enemies[index][9] = 0;
						}
					}
				} else if (this.enemies[index][12] == 4) {
					this.enemies[index][10] = ((this.enemies[index][10] + 1) & 1);
					this.enemies[index][9] = 4 + this.enemies[index][10];
				} else if (this.enemies[index][12] == 8) {
					if (this.enemies[index][5] == 1) {
						this.enemies[index][9] = 10;
					} else {
						this.enemies[index][10] = ((this.enemies[index][10] + 1) & 1);
						this.enemies[index][9] = 4 + this.enemies[index][10];
					}
				} else if (this.enemies[index][12] == 16) {
					this.enemies[index][10] = ((this.enemies[index][10] + 1) & 1);
					if (this.enemies[index][5] == 0) {
						this.enemies[index][9] = 2 + this.enemies[index][10];
					} else {
						this.enemies[index][9] = 6 + this.enemies[index][10];
					}
				} else if (this.enemies[index][12] == 32) {
					this.enemies[index][10] = ((this.enemies[index][10] + 1) & 1);
					if (this.enemies[index][5] == 0) {
						this.enemies[index][9] = 0 + this.enemies[index][10];
					} else {
						this.enemies[index][9] = 11 + this.enemies[index][10];
					}
				} else if (this.enemies[index][12] == 64) {
					this.enemies[index][9] = 10;
				}

				// At an exact tile centre the pending move ends, which forces a new choice on the
				// next update.
				if (this.enemies[index][0] % 12 == 6 && this.enemies[index][1] % 12 == 6) {
					// A fall ending on a cell with data > 0 switches the actor to [13] == 1. It
					// also marks that cell in tileFlags and restarts the [14] and [15] counters.
					if (this.enemies[index][12] == 64 && getTileData(this.enemies[index][0] / 12, this.enemies[index][1] / 12) > 0) {
						if ((this.enemies[index][4] & 2) == 0) {
							this.enemies[index][9] = 8;
						} else {
							this.enemies[index][9] = 9;
						}
						this.enemies[index][13] = 1;
						this.tileFlags[this.enemies[index][1] / 12][this.enemies[index][0] / 12] = 2;
						this.enemies[index][14] = 0;
						this.enemies[index][15] = 0;
					}
					this.enemies[index][12] = 0;
				}
			} else if (this.enemies[index][13] == 1) {
				// In sub-state 0 the actor waits, counting [14] up to 40 updates.
				if (this.enemies[index][15] == 0) {
					if (this.enemies[index][11] == 1) {
						this.enemies[index][11] = 0;
						// The held tile 7 goes into the cell above only if that cell is tile 0
						// with data 0. Otherwise it is taken off stats[8].
						if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12 - 1) == 0 && getTileData(this.enemies[index][0] / 12, this.enemies[index][1] / 12 - 1) == 0) {
							this.tiles[this.enemies[index][1] / 12 - 1][this.enemies[index][0] / 12] = 7;
						} else {
							--stats[8];
						}
					}
					this.enemies[index][14] += 1;
					if (this.enemies[index][14] >= 40) {
						this.enemies[index][14] = 0;
						byte stlu = getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12 - 1);
						byte slku;
						// A cell above that is not kind 0, or is tile 4, blocks leaving. [14] is
						// already back to 0, so the next try comes 40 updates later.
						if ((slku = getTileKind(this.enemies[index][0] / 12, this.enemies[index][1] / 12 - 1)) != 0 || stlu == 4) {
						} else {
							byte sstk = getTileKind(this.enemies[index][0] / 12 - 1, this.enemies[index][1] / 12 - 1);
							byte sstk2 = getTileKind(this.enemies[index][0] / 12 + 1, this.enemies[index][1] / 12 - 1);
							// The side nearer the cursor is tried first. The chosen side is stored
							// in [4] as 0 or 2, which also clears bit 1. The tileFlags of this
							// cell return to 0 unless it is tile 1.
							if (this.cursor[0] < this.enemies[index][0]) {
								if (sstk == 0 || sstk == 1) {
									if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) != 1) {
										this.tileFlags[this.enemies[index][1] / 12][this.enemies[index][0] / 12] = 0;
									}
									this.enemies[index][4] = 0;
									this.enemies[index][15] = 1;
								} else {
									if (sstk2 == 0 || sstk2 == 1) {
										if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) != 1) {
											this.tileFlags[this.enemies[index][1] / 12][this.enemies[index][0] / 12] = 0;
										}
										this.enemies[index][4] = 2;
										this.enemies[index][15] = 1;
									}
								}
							} else {
								if (sstk2 == 0 || sstk2 == 1) {
									if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) != 1) {
										this.tileFlags[this.enemies[index][1] / 12][this.enemies[index][0] / 12] = 0;
									}
									this.enemies[index][4] = 2;
									this.enemies[index][15] = 1;
								} else {
									if (sstk == 0 || sstk == 1) {
										if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) != 1) {
											this.tileFlags[this.enemies[index][1] / 12][this.enemies[index][0] / 12] = 0;
										}
										this.enemies[index][4] = 0;
										this.enemies[index][15] = 1;
									}

								}
							}
						}

					}
				} else if (this.enemies[index][15] == 1) {
					// The actor rises 2 pixels per update until its bottom edge enters a new row.
					// From y = 42, (y + 5) / 12 first leaves 3 at y = 30, after six steps.
					int oldY = (this.enemies[index][1] + 6 - 1) / 12;
					this.enemies[index][1] -= 2;
					this.enemies[index][14] += 1;
					this.enemies[index][9] = 4 + (this.enemies[index][14] & 1);

					if ((this.enemies[index][1] + 6 - 1) / 12 != oldY) {
						if ((this.enemies[index][4] & 2) == 0) {
							this.enemies[index][15] = 2;
						} else {
							this.enemies[index][15] = 3;
						}
					}
				} else if (this.enemies[index][15] == 2) {
					// Sideways moves also go 2 pixels per update. Going left from x = 42, the
					// leading-edge column changes at x = 30.
					int oldX = (this.enemies[index][0] + 6 - 1) / 12;
					this.enemies[index][0] -= 2;
					this.enemies[index][14] += 1;
					this.enemies[index][9] = 2 + (this.enemies[index][14] & 1);

					if ((this.enemies[index][0] + 6 - 1) / 12 != oldX) {
						// The normal branch did not run this update, so [5] and [6] are recomputed
						// here as [13] returns to 0.
						this.enemies[index][13] = 0;
						this.enemies[index][15] = 0;
						if ((this.enemies[index][1] - 6) % 12 < 2 && (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 6) / 12) == 4 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 6) / 12) == 4)) {
							this.enemies[index][1] = ((this.enemies[index][1] - 6) / 12) * 12 + 6;
							this.enemies[index][5] = 1;
						} else {
							this.enemies[index][5] = 0;
						}
						if (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3) {
							this.enemies[index][6] = 1;
						} else {
							this.enemies[index][6] = 0;
						}
					}
				} else if (this.enemies[index][15] == 3) {
					// Going right, the test uses the left edge, (x - 6) / 12. From a start at 42
					// it changes from 3 to 4 at x = 54.
					int oldX = (this.enemies[index][0] - 6) / 12;
					this.enemies[index][0] += 2;
					this.enemies[index][14] += 1;
					this.enemies[index][9] = 0 + (this.enemies[index][14] & 1);

					if ((this.enemies[index][0] - 6) / 12 != oldX) {
						this.enemies[index][13] = 0;
						this.enemies[index][15] = 0;
						if ((this.enemies[index][1] - 6) % 12 < 2 && (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 6) / 12) == 4 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 6) / 12) == 4)) {
							this.enemies[index][1] = ((this.enemies[index][1] - 6) / 12) * 12 + 6;
							this.enemies[index][5] = 1;
						} else {
							this.enemies[index][5] = 0;
						}
						if (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3) {
							this.enemies[index][6] = 1;
						} else {
							this.enemies[index][6] = 0;
						}
					}
				}

				if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) == 1) {
					this.enemies[index][13] = 2;
				}
			}
			// Contact with the cursor uses 8x8 boxes around both centres, smaller than the 12x12
			// body used between actors.
			if (this.cursor[8] >= 0 && rectsOverlap(this.enemies[index][0] - 4, this.enemies[index][1] - 4, 8, 8, this.cursor[0] - 4, this.cursor[1] - 4, 8, 8) != 0) {
				this.cursor[8] = -1;
				cursor[10] = 0;
			}

			// On reset the actor goes back to the spawn point in [2] and [3], with [8] = 1 for the
			// wait handled at the bottom. A tile 7 still held is taken off stats[8]. stats[1]
			// gains 10 except in state 4, while stats[10] counts every reset.
			if (this.enemies[index][13] == 2) {
				this.enemies[index][8] = 1;
				if (this.enemies[index][11] == 1) {
					--stats[8];
				}
				this.enemies[index][0] = this.enemies[index][2];
				this.enemies[index][1] = this.enemies[index][3];
				this.enemies[index][4] = 0;
				this.enemies[index][5] = 0;
				this.enemies[index][6] = 0;
				this.enemies[index][7] = -1;
				this.enemies[index][9] = 10;
				// Starting [10] at 2 makes the wait last four updates: 3, 4 and 5, then 6
				// reactivates the actor.
				this.enemies[index][10] = 2;
				this.enemies[index][11] = 0;
				this.enemies[index][13] = 0;
				if (state != 4) {
					stats[1] += 10;
				}
				stats[10] += 1;
			}
			byte slktdl = getTileKind((this.enemies[index][0] - 6) / 12, (this.enemies[index][1] + 6) / 12);
			byte slktdr = getTileKind((this.enemies[index][0] + 6 - 1) / 12, (this.enemies[index][1] + 6) / 12);

			// [16] is kept only while at least one lower corner is over kind 0 or 3.
			if (slktdl == 0 || slktdl == 3 || slktdr == 0 || slktdr == 3) {
			} else {
				this.enemies[index][16] = 0;
			}
		} else {
			if (this.enemies[index][8] == 1) {
				++this.enemies[index][10];
				if (this.enemies[index][10] >= 6) {
					this.enemies[index][8] = 0;
				}
			}
		}
	}
}
