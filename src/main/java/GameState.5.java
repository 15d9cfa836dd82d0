/**
 * Positions are in pixels with 12-pixel tiles. The character's x and y are its center, so a
 * centered x is a tile column times 12 plus 6.
 */
public final class GameState extends GameCanvas implements Runnable {
    public static final int COLOR_WHITE = makeRgb(255, 255, 255);
    public static final int COLOR_GOLD = makeRgb(255, 200, 0);

    public static boolean active = true;
    public static int phase;
    public static int gameState;
    public static int gameStage;
    public static int stage = -1;
    // offset added to the sound ids
    public byte soundOffset;
    public static int[] counters = new int[8];
    public static int[] displayParts = new int[13];
    // board size in tiles
    public short[] displayLayout = new short[2];
    // holds the map data
    public byte[][] boardMap;
    // holds the tile timers
    public byte[][] boardAnim;
    // holds the board flags
    public byte[][] boardFlags;
    // holds the character state
    public int[] playerInfo = new int[17];
    // holds the enemies data
    public int[][] enemyInfo;
    
    // moves the character from the pressed keys and updates its state
    public final void stepInput() {
		// toll is set once an action is taken, and each later key handler checks it first, so at
		// most one action applies per step.
		int toll = 0;
		int wasFalling = 0;
		// standing on an enemy in the previous step
		int dir = playerInfo[16];
		
		// The falling state has to be read before playerInfo[12] is cleared below. Otherwise a
		// falling character could not land on an enemy it only meets in this step.
		if (playerInfo[12] == 64)
		{
			wasFalling = 1;
		}
		
		// resets states and directions
		playerInfo[12] = 0;
		playerInfo[16] = 0;
		
		if (playerInfo[8] == 0)
		{
			if (playerInfo[7] < 0)
			{
				if ((playerInfo[5] == 0) && (playerInfo[6] == 0))
				{
					// standing on an enemy?
					if ((wasFalling == 1) || (dir == 1))
					{
						for (int inp_temp1 = 0; inp_temp1 < enemyInfo.length; inp_temp1++)
						{
							// Enemies with a nonzero [13] are skipped. The test compares the
							// character's bottom pixel row, a 12x1 strip, with the top 2 rows of
							// the enemy.
							if ((enemyInfo[inp_temp1][13] != 0) || (rectsOverlap((playerInfo[0] - (12 / 2)), ((playerInfo[1] + (12 / 2)) - 1), 12, 1, (enemyInfo[inp_temp1][0] - (12 / 2)), (enemyInfo[inp_temp1][1] - (12 / 2)), 12, 2) != 1))
							{
								continue;
							}
							
							// stands on the enemy
							playerInfo[1] = (enemyInfo[inp_temp1][1] - 12);
							playerInfo[16] = 1;
							
							break;
						}
					}
					
					// tiles below the character
					byte inp_temp1 = -1;
					
					// A left edge off the board leaves -1, which is neither 0 nor 3, so the board
					// edge counts as support.
					if ((playerInfo[0] - (12 / 2)) >= 0)
					{
						inp_temp1 = getTileKind(((playerInfo[0] - (12 / 2)) / 12), ((playerInfo[1] + (12 / 2)) / 12));
					}
					
					byte inp_temp2 = getTileKind((((playerInfo[0] + (12 / 2)) - 1) / 12), ((playerInfo[1] + (12 / 2)) / 12));
					
					// nothing holds the character: falls
					if (((inp_temp1 == 0) || (inp_temp1 == 3)) && ((inp_temp2 == 0) || (inp_temp2 == 3)))
					{
						playerInfo[1] += 3;
						playerInfo[4] |= 0x01;
						
						int inp_temp3;
						for (inp_temp3 = 0; inp_temp3 < enemyInfo.length; inp_temp3++)
						{
							// The landing strip is 3 pixels tall, matching the fall speed of 3, so
							// a falling character cannot pass through an enemy's top in one step.
							if (rectsOverlap((playerInfo[0] - (12 / 2)), ((playerInfo[1] + (12 / 2)) - 1), 12, 1, (enemyInfo[inp_temp3][0] -
								(12 / 2)), (enemyInfo[inp_temp3][1] - (12 / 2)), 12, 3) != 1)
							{
								continue;
							}
							// lands on the enemy
							playerInfo[1] = (enemyInfo[inp_temp3][1] - 12);
							playerInfo[16] = 1;
							
							break;
						}
						
						// not landed on an enemy
						if (inp_temp3 == enemyInfo.length)
						{
							// align the character to the x axis
							playerInfo[0] = (((playerInfo[0] / 12) * 12) + (12 / 2));
							// falling
							playerInfo[12] = 64;
							
							// While falling, no key is handled in this step.
							toll = 1;
						}
					}
					else
					{ // align the character to the y axis
						// This snaps the feet onto the top of the supporting tile. For example,
						// y=17: (17+6)/12=1, so y becomes 6 and the bottom edge is 12.
						playerInfo[1] = ((((playerInfo[1] + (12 / 2)) / 12) - 1) * 12) + (12 / 2);
					}
				}
				
				// current tile coordinates
				int inp_temp1 = playerInfo[0] / 12;
				int inp_temp2 = playerInfo[1] / 12;
				
				byte inp_temp3;
				
				// A tile of 5 is flagged with 0x20 only while isTileOpen reports 0.
				if ((inp_temp3 = getTile(inp_temp1, inp_temp2)) == 5)
				{
					// sets the tile flag
					if (isTileOpen(inp_temp1, inp_temp2) == 0)
					{
						boardFlags[inp_temp2][inp_temp1] |= 0x20;
					}
				}
				else
				{
					// tile is aligned with the character
					if (((playerInfo[0] % 12) == (12 / 2)) && ((3 < (playerInfo[1] % 12)) && ((playerInfo[1] % 12) <= (12 / 2))))
					{
						if (inp_temp3 == 7)
						{
							if (gameState != 4)
							{
								// In gameState 4 the item is still removed, but no points are
								// added.
								displayParts[1] += 300;
							}
							
							boardMap[inp_temp2][inp_temp1] = 0;
							// playerInfo[11] counts the items taken, and displayParts[8] counts
							// the items left.
							playerInfo[11]++;
							displayParts[8]--;
						}
						else if (inp_temp3 == 15)
						{
							if (gameState != 4)
							{
								displayParts[1] += 15000;
							}
							
							boardMap[inp_temp2][inp_temp1] = 0;
						}
						else if (inp_temp3 == 16)
						{
							if (gameState != 4)
							{
								displayParts[1] += 10000;
							}
							
							boardMap[inp_temp2][inp_temp1] = 0;
						}
						else if (inp_temp3 == 17)
						{
							if (gameState != 4)
							{
								displayParts[1] += 6000;
							}
							
							boardMap[inp_temp2][inp_temp1] = 0;
						}
						else if (inp_temp3 == 18)
						{
							if (gameState != 4)
							{
								displayParts[1] += 4000;
							}
							
							boardMap[inp_temp2][inp_temp1] = 0;
						}
					}
				}
				
				// dig left pressed?
				if ((toll == 0) && ((keyTimers[2] & 0x00200002) != 0))
				{
					// For a centered x=18, column 1, this gives column 0, and (y+11)/12 gives the
					// row of the feet.
					inp_temp1 = ((playerInfo[0] / 12) - 1);
					inp_temp2 = (((playerInfo[1] + 12) - 1) / 12);
					
					// tile below the character
					inp_temp3 = getTileKind((inp_temp1 + 1), inp_temp2);
					
					// diggable tile on the lower left with free space above it?
					if (((getTileType(inp_temp1, (inp_temp2 - 1)) == 0) ||
						(getTileType(inp_temp1, (inp_temp2 - 1)) == 4)) &&
						(getTile(inp_temp1, inp_temp2) == 1))
					{
						byte inp_temp4 = 0;
						
						// border and enemy check
						if ((playerInfo[6] != 1) && (playerInfo[5] != 1) &&
							(inp_temp3 != 1) && (inp_temp3 != 2))
						{
							for (int inp_temp5 = 0; inp_temp5 < enemyInfo.length; inp_temp5++)
							{
								if (rectsOverlap(((inp_temp1 + 1) * 12), ((inp_temp2) * 12), 12, 1, (enemyInfo[inp_temp5][0] - (12 / 2)), (enemyInfo[inp_temp5][1] - (12 / 2)), 12, 1) != 1)
								{
									continue;
								}
								
								inp_temp4 = 1;
								
								break;
							}
						}
						else
						{
							inp_temp4 = 1;
						}
						
						if (inp_temp4 == 1)
						{
							boardMap[inp_temp2][inp_temp1] = 0;
							boardFlags[inp_temp2][inp_temp1] = 0;
							
							// The dug tile's timer starts at 70 steps.
							boardAnim[inp_temp2][inp_temp1] = 70;
							
							playerInfo[0] = (((inp_temp1 + 1) * 12) + (12 / 2));
							
							// y is left alone when standing on an enemy, because it was already
							// set from the enemy's position.
							if (playerInfo[16] == 0)
							{
								playerInfo[1] = (((inp_temp2 - 1) * 12) + (12 / 2));
							}
							
							// The dig state lasts three steps: playerInfo[10] is set to 3 by the
							// animation code below, then counts down in the else branch while
							// playerInfo[7] is not negative.
							playerInfo[12] = 1;
							// A playerInfo[7] of 0 or more means a dig is in progress, and every
							// later step skips movement until the countdown sets it back to -1.
							// The value 0 marks a left dig and 1 a right dig.
							playerInfo[7] = 0;
							
							toll = 1;
						}
					}
				}
				
				// dig right pressed?
				if ((toll == 0) && ((keyTimers[2] & 0x00400008) != 0))
				{
					// For a centered x=18, (18+11)/12 gives column 2, the one right of column 1.
					// The tile underfoot is then inp_temp1-1.
					inp_temp1 = (((playerInfo[0] + 12) - 1) / 12);
					inp_temp2 = (((playerInfo[1] + 12) - 1) / 12);
					
					// tile below the character
					inp_temp3 = getTileKind((inp_temp1 - 1), inp_temp2);
					
					// diggable tile on the lower right with free space above it?
					if (((getTileType(inp_temp1, (inp_temp2 - 1)) == 0) ||
						(getTileType(inp_temp1, (inp_temp2 - 1)) == 4)) &&
						(getTile(inp_temp1, inp_temp2) == 1))
					{
						byte inp_temp4 = 0;
						
						// border and enemy check
						if ((playerInfo[6] != 1) && (playerInfo[5] != 1) &&
							(inp_temp3 != 1) && (inp_temp3 != 2))
						{
							for (int inp_temp5 = 0; inp_temp5 < enemyInfo.length; inp_temp5++)
							{
								if (rectsOverlap(((inp_temp1 - 1) * 12), ((inp_temp2) * 12), 12, 1, (enemyInfo[inp_temp5][0] - (12 / 2)), (enemyInfo[inp_temp5][1] - (12 / 2)), 12, 1) != 1)
								{
									continue;
								}
								
								inp_temp4 = 1;
								
								break;
							}
						}
						else
						{
							inp_temp4 = 1;
						}
						
						if (inp_temp4 == 1)
						{
							boardMap[inp_temp2][inp_temp1] = 0;
							boardFlags[inp_temp2][inp_temp1] = 0;
							
							boardAnim[inp_temp2][inp_temp1] = 70;
							
							playerInfo[0] = (((inp_temp1 - 1) * 12) + (12 / 2));
							
							if (playerInfo[16] == 0)
							{
								playerInfo[1] = (((inp_temp2 - 1) * 12) + (12 / 2));
							}
							
							playerInfo[7] = 1;
							playerInfo[12] = 2;
							
							toll = 1;
						}
					}
				}
				
				// up pressed?
				if ((toll == 0) && ((keyTimers[0] & 0x00020004) != 0))
				{
					// depending on ladder state
					if (playerInfo[6] == 1)
					{
						// special tile reached at its center?
						if ((isTileSpecial((playerInfo[0] / 12), (playerInfo[1] / 12)) == 1) &&
							((playerInfo[0] % 12) == (12 / 2)) && ((playerInfo[1] % 12) == (12 / 2)))
						{
							eatPellet();
						}
						else
						{
							// An x%12 of 0 lies on the line between two columns. There (x-1)/12 is
							// the left column and x/12 the right one, so the facing bit 0x02
							// picks. Otherwise both name the same column, and the branch only
							// decides which way to slide toward its center.
							if ((playerInfo[0] % 12) == 0)
							{
								if ((playerInfo[4] & 0x02) == 0)
								{
									inp_temp3 = 1;
								}
								else
								{
									inp_temp3 = 2;
								}
							}
							else if ((playerInfo[0] % 12) <= (12 / 2))
							{
								inp_temp3 = 2;
							}
							else
							{
								inp_temp3 = 1;
							}
							
							if (inp_temp3 == 1)
							{
								// size check
								inp_temp2 = -1;
								
								// tile above the above one
								if ((playerInfo[1] - (12 / 2) - 3) >= 0)
								{
									// The head position after a 3-pixel step must be kind 0 or 1.
									// Above the board the value stays -1, which blocks the climb.
									inp_temp2 = getTileKind(((playerInfo[0] - 1) / 12), ((playerInfo[1] - (12 / 2) - 3) / 12));
								}
								
								// can move?
								if (((inp_temp2 == 0) || (inp_temp2 == 1)) &&
									((getTile(((playerInfo[0] - 1) / 12), ((playerInfo[1] - 1) / 12)) == 3) ||
									(getTile(((playerInfo[0] - 1) / 12), (((playerInfo[1] + (12 / 2)) - 1) / 12)) == 3)))
								{
									// align character
									if ((playerInfo[0] % 12) == (12 / 2))
									{
										// The character climbs only when centered on the column.
										// If not centered, it slides 3 pixels toward the center
										// and stops on it. For example, x=22 moves to 19, then to
										// 18.
										playerInfo[1] -= 3;
									}
									else
									{
										inp_temp1 = ((((playerInfo[0] - 1) / 12) * 12) + (12 / 2));
										
										if ((playerInfo[0] - 3) < inp_temp1)
										{
											playerInfo[0] = inp_temp1;
										}
										else
										{
											playerInfo[0] -= 3;
										}
									}
									
									// changes the facing state
									playerInfo[4] &= 0xfe;
									playerInfo[12] = 4;
									
									toll = 1;
								}
							}
							else if (inp_temp3 == 2)
							{
								// size check
								inp_temp2 = -1;
								
								// tile above the above one
								if ((playerInfo[1] - (12 / 2) - 3) >= 0)
								{
									inp_temp2 = getTileKind((playerInfo[0] / 12), ((playerInfo[1] - (12 / 2) - 3) / 12));
								}
								
								// can move?
								if (((inp_temp2 == 0) || (inp_temp2 == 1)) &&
									((getTile((playerInfo[0] / 12), ((playerInfo[1] - 1) / 12)) == 3) ||
									(getTile((playerInfo[0] / 12), (((playerInfo[1] + (12 / 2)) - 1) / 12)) == 3)))
								{
									// align character
									if ((playerInfo[0] % 12) == (12 / 2))
									{
										playerInfo[1] -= 3;
									}
									else
									{
										inp_temp1 = (((playerInfo[0]) / 12) * 12) + (12 / 2);
										
										if ((playerInfo[0] + 3) > inp_temp1)
										{
											playerInfo[0] = inp_temp1;
										}
										else
										{
											playerInfo[0] += 3;
										}
									}
									
									// changes the facing state
									playerInfo[4] &= 0xfe;
									playerInfo[12] = 4;
									
									toll = 1;
								}
							}
						}
					}
				}
				
				// down pressed?
				if ((toll == 0) && ((keyTimers[0] & 0x00080100) != 0))
				{
					if (((playerInfo[0]) % 12) == 0)
					{
						if ((playerInfo[4] & 0x02) == 0)
						{
							inp_temp3 = 1;
						}
						else
						{
							inp_temp3 = 2;
						}
					}
					else if (((playerInfo[0]) % 12) <= (12 / 2))
					{
						inp_temp3 = 2;
					}
					else
					{
						inp_temp3 = 1;
					}
					
					// depending on bar state
					if (playerInfo[5] == 0)
					{
						// size and ladder check
						if (inp_temp3 == 1)
						{
							if ((getTileKind(((playerInfo[0] - 1) / 12), (((playerInfo[1] + (12 / 2) - 1) + 3) / 12)) != 2) && ((getTile(((playerInfo[0] - 1) / 12), ((playerInfo[1] - 1) / 12)) == 3) || (getTile(((playerInfo[0] - 1) / 12), (((playerInfo[1] + (12 / 2)) - 1) / 12)) == 3) || (getTile(((playerInfo[0] - 1) / 12), ((playerInfo[1] + (12 / 2)) / 12)) == 3)))
							{
								// align character
								if ((playerInfo[0] % 12) == (12 / 2))
								{
									playerInfo[1] += 3;
								}
								else
								{
									inp_temp1 = ((((playerInfo[0] - 1) / 12) * 12) + (12 / 2));
									
									if ((playerInfo[0] - 3) < inp_temp1)
									{
										playerInfo[0] = inp_temp1;
									}
									else
									{
										playerInfo[0] -= 3;
									}
								}
								
								// changes the facing state
								playerInfo[4] |= 0x01;
								playerInfo[12] = 8;
								
								toll = 1;
							}
						}
						else if (inp_temp3 == 2)
						{
							if ((getTileKind((playerInfo[0] / 12), (((playerInfo[1] + (12 / 2) - 1) + 3) / 12)) != 2) && ((getTile((playerInfo[0] / 12), ((playerInfo[1] - 1) / 12)) == 3) || (getTile((playerInfo[0] / 12), (((playerInfo[1] + (12 / 2)) - 1) / 12)) == 3) || (getTile((playerInfo[0] / 12), ((playerInfo[1] + (12 / 2)) / 12)) == 3)))
							{
								// align character
								if ((playerInfo[0] % 12) == (12 / 2))
								{
									playerInfo[1] += 3;
								}
								else
								{
									inp_temp1 = (((playerInfo[0]) / 12) * 12) + (12 / 2);
									
									if ((playerInfo[0] + 3) > inp_temp1)
									{
										playerInfo[0] = inp_temp1;
									}
									else
									{
										playerInfo[0] += 3;
									}
								}
								
								// changes the facing state
								playerInfo[4] |= 0x01;
								playerInfo[12] = 8;
								
								toll = 1;
							}
						}
					}
					else
					{ // size check
						// On a bar, the character drops without a ladder and is snapped straight
						// to the column center.
						if (inp_temp3 == 1)
						{
							// move
							if (getTileKind(((playerInfo[0] - 1) / 12), (((playerInfo[1] + (12 / 2) - 1) + 3) / 12)) != 2)
							{
								playerInfo[0] = (((playerInfo[0] - 1) / 12) * 12) + (12 / 2);
								
								playerInfo[1] += 3;
								
								// changes the facing state
								playerInfo[4] |= 0x01;
								playerInfo[12] = 8;
								
								toll = 1;
							}
						}
						else if (inp_temp3 == 2)
						{
							if (getTileKind((playerInfo[0] / 12), (((playerInfo[1] + (12 / 2) - 1) + 3) / 12)) != 2)
							{
								// move
								playerInfo[0] = ((playerInfo[0] / 12) * 12) + (12 / 2);
								
								playerInfo[1] += 3;
								
								// changes the facing state
								playerInfo[4] |= 0x01;
								playerInfo[12] = 8;
								
								toll = 1;
							}
						}
					}
				}
				
				// left pressed?
				if ((toll == 0) && ((keyTimers[0] & 0x00010010) != 0))
				{
					// depending on bar state
					if (playerInfo[5] == 0)
					{
						if (playerInfo[16] == 0)
						{
							// checks to see if diagonal
							if ((playerInfo[1] % 12) == 0)
							{
								if ((playerInfo[4] & 0x01) == 0)
								{
									inp_temp3 = 1;
								}
								else
								{
									inp_temp3 = 2;
								}
							}
							else if ((playerInfo[1] % 12) <= (12 / 2))
							{
								inp_temp3 = 2;
							}
							else
							{
								inp_temp3 = 1;
							}
							
							// size check
							if (inp_temp3 == 1)
							{
								// tile left of the character
								inp_temp2 = -1;
								
								// The probe lies 9 pixels left of the center. Off the board it
								// stays -1 and blocks the move.
								if ((playerInfo[0] - (12 / 2) - 3) >= 0)
								{
									inp_temp2 = getTileKind(((playerInfo[0] - (12 / 2) - 3) / 12), ((playerInfo[1] - 1) / 12));
								}
								
								// is free to move?
								if ((inp_temp2 == 0) || (inp_temp2 == 1))
								{
									// align the character
									if ((playerInfo[1] % 12) == (12 / 2))
									{
										playerInfo[0] -= 3;
									}
									else
									{
										inp_temp1 = (((playerInfo[1] - 1) / 12) * 12) + (12 / 2);
										
										if ((playerInfo[1] - 3) < inp_temp1)
										{
											playerInfo[1] = inp_temp1;
										}
										else
										{
											playerInfo[1] -= 3;
										}
									}
								}
								
								// changes the facing state
								playerInfo[4] &= 0xfd;
								playerInfo[12] = 16;
								
								toll = 1;
							}
							else if (inp_temp3 == 2)
							{
								inp_temp2 = -1;
								
								// tile left of the character
								if ((playerInfo[0] - (12 / 2) - 3) >= 0)
								{
									inp_temp2 = getTileKind(((playerInfo[0] - (12 / 2) - 3) / 12), (playerInfo[1] / 12));
								}
								
								// is free to move?
								if ((inp_temp2 == 0) || (inp_temp2 == 1))
								{
									// align the character
									if ((playerInfo[1] % 12) == (12 / 2))
									{
										playerInfo[0] -= 3;
									}
									else
									{
										inp_temp1 = ((playerInfo[1] / 12) * 12) + (12 / 2);
										
										if ((playerInfo[1] + 3) > inp_temp1)
										{
											playerInfo[1] = inp_temp1;
										}
										else
										{
											playerInfo[1] += 3;
										}
									}
									
									// changes the facing state
									playerInfo[4] &= 0xfd;
									playerInfo[12] = 16;
									
									toll = 1;
								}
							}
						}
						else
						{
							// free space to move to the side?
							inp_temp3 = -1;
							byte inp_temp4 = -1;
							
							// tiles left of the character
							if ((playerInfo[0] - (12 / 2) - 3) >= 0)
							{
								inp_temp3 = getTileKind(((playerInfo[0] - (12 / 2) - 3) / 12), ((playerInfo[1] - (12 / 2)) / 12));
								inp_temp4 = getTileKind(((playerInfo[0] - (12 / 2) - 3) / 12), (((playerInfo[1] + (12 / 2)) - 1) / 12));
							}
							
							if (((inp_temp3 == 0) || (inp_temp3 == 1)) && ((inp_temp4 == 0) || (inp_temp4 == 1)))
							{
								// move
								playerInfo[0] -= 3;
								
								// changes the facing state
								playerInfo[4] &= 0xfd;
								playerInfo[12] = 16;
								
								toll = 1;
							}
						}
					}
					else
					{
						// free space to move to the side?
						inp_temp3 = -1;
						
						// tile left of the character
						if ((playerInfo[0] - (12 / 2) - 3) >= 0)
						{
							inp_temp3 = getTileKind(((playerInfo[0] - (12 / 2) - 3) / 12), ((playerInfo[1] - 1) / 12));
						}
						
						if ((inp_temp3 == 0) || (inp_temp3 == 1))
						{
							// move
							playerInfo[0] -= 3;
							
							// changes the facing state
							playerInfo[4] &= 0xfd;
							playerInfo[12] = 16;
							
							toll = 1;
						}
					}
				}
				
				// right pressed?
				if ((toll == 0) && ((keyTimers[0] & 0x00040040) != 0))
				{
					// depending on bar state
					if (playerInfo[5] == 0)
					{
						if (playerInfo[16] == 0)
						{
							// checks to see if diagonal
							if ((playerInfo[1] % 12) == 0)
							{
								if ((playerInfo[4] & 0x01) == 0)
								{
									inp_temp3 = 1;
								}
								else
								{
									inp_temp3 = 2;
								}
							}
							else if ((playerInfo[1] % 12) <= (12 / 2))
							{
								inp_temp3 = 2;
							}
							else
							{
								inp_temp3 = 1;
							}
							
							// size check
							if (inp_temp3 == 1)
							{
								// tile right of the character
								inp_temp2 = getTileKind(((playerInfo[0] + (12 / 2) - 1) + 3) / 12, (playerInfo[1] - 1) / 12);
								
								// is free to move?
								if ((inp_temp2 == 0) || (inp_temp2 == 1))
								{
									// align the character
									if ((playerInfo[1] % 12) == (12 / 2))
									{
										playerInfo[0] += 3;
									}
									else
									{
										inp_temp1 = (((playerInfo[1] - 1) / 12) * 12) + (12 / 2);
										
										if ((playerInfo[1] - 3) < inp_temp1)
										{
											playerInfo[1] = inp_temp1;
										}
										else
										{
											playerInfo[1] -= 3;
										}
									}
									
									// changes the facing state
									playerInfo[4] |= 0x02;
									playerInfo[12] = 32;
								}
							}
							else if (inp_temp3 == 2)
							{
								// tile right of the character
								inp_temp2 = getTileKind(((playerInfo[0] + (12 / 2) - 1) + 3) / 12, (playerInfo[1] / 12));
								
								// is free to move?
								if ((inp_temp2 == 0) || (inp_temp2 == 1))
								{
									// align the character
									if ((playerInfo[1] % 12) == (12 / 2))
									{
										playerInfo[0] += 3;
									}
									else
									{
										inp_temp1 = ((playerInfo[1] / 12) * 12) + (12 / 2);
										
										if ((playerInfo[1] + 3) > inp_temp1)
										{
											playerInfo[1] = inp_temp1;
										}
										else
										{
											playerInfo[1] += 3;
										}
									}
									
									// changes the facing state
									playerInfo[4] |= 0x02;
									playerInfo[12] = 32;
								}
							}
						}
						else
						{
							// free space to move to the side?
							// tiles right of the character
							inp_temp3 = getTileKind(((playerInfo[0] + (12 / 2) - 1) + 3) / 12, ((playerInfo[1] - (12 / 2)) / 12));
							byte inp_temp4 = getTileKind(((playerInfo[0] + (12 / 2) - 1) + 3) / 12, (((playerInfo[1] + (12 / 2)) - 1) / 12));
							
							if (((inp_temp3 == 0) || (inp_temp3 == 1)) && ((inp_temp4 == 0) || (inp_temp4 == 1)))
							{
								// move
								playerInfo[0] += 3;
								
								// changes the facing state
								playerInfo[4] |= 0x02;
								playerInfo[12] = 32;
							}
						}
					}
					else
					{
						// free space to move to the side?
						// tile right of the character
						inp_temp3 = getTileKind(((playerInfo[0] + (12 / 2) - 1) + 3) / 12, ((playerInfo[1] - 1) / 12));
						
						if ((inp_temp3 == 0) || (inp_temp3 == 1))
						{
							// move
							playerInfo[0] += 3;
							
							// changes the facing state
							playerInfo[4] |= 0x02;
							playerInfo[12] = 32;
						}
					}
				}
				
				// keeps the character inside the board
				if (playerInfo[0] < (12 / 2))
				{
					playerInfo[0] = (12 / 2);
				}
				else if (playerInfo[0] > ((displayLayout[0] * 12) - (12 / 2)))
				{
					playerInfo[0] = ((displayLayout[0] * 12) - (12 / 2));
				}
				
				if (playerInfo[1] < (12 / 2))
				{
					playerInfo[1] = (12 / 2);
				}
				else if (playerInfo[1] > ((displayLayout[1] * 12) - (12 / 2)))
				{
					playerInfo[1] = ((displayLayout[1] * 12) - (12 / 2));
				}
				
				// hanging on a bar?
				if ((((playerInfo[1] - (12 / 2)) % 12) < 3) &&
					((getTile(((playerInfo[0] - 1) / 12), ((playerInfo[1] - (12 / 2)) / 12)) == 4) ||
					(getTile((playerInfo[0] / 12), ((playerInfo[1] - (12 / 2)) / 12)) == 4)))
				{
					playerInfo[1] = ((((playerInfo[1] - (12 / 2)) / 12) * 12) + (12 / 2));
					playerInfo[5] = 1;
				}
				else
				{
					playerInfo[5] = 0;
				}
				
				// on a ladder?
				if ((getTile(((playerInfo[0] - 1) / 12), ((playerInfo[1] - 1) / 12)) != 3) &&
					(getTile((playerInfo[0] / 12), ((playerInfo[1] - 1) / 12)) != 3) &&
					(getTile(((playerInfo[0] - 1) / 12), (((playerInfo[1] + (12 / 2)) - 1) / 12)) != 3) &&
					(getTile((playerInfo[0] / 12), (((playerInfo[1] + (12 / 2)) - 1) / 12)) != 3))
				{
					playerInfo[6] = 0;
				}
				else
				{
					playerInfo[6] = 1;
				}
				
				// caught inside a filled tile?
				if (getTile((playerInfo[0] / 12), (playerInfo[1] / 12)) == 1)
				{
					playerInfo[13] = 2;
				}
				else
				{
					playerInfo[13] = 0;
				}
				
				// animation frame
				if (playerInfo[12] == 0)
				{
					if (playerInfo[5] == 1)
					{
						if ((playerInfo[4] & 0x02) == 0)
						{
							playerInfo[9] = (8 + (playerInfo[10] & 1));
						}
						else
						{
							playerInfo[9] = (18 + (playerInfo[10] & 1));
						}
					}
					else if (playerInfo[6] == 1)
					{
						playerInfo[9] = (6 + (playerInfo[10] & 1));
					}
					else
					{
						// When idle on the ground, the frame toggles every 10 steps.
						playerInfo[10]++;
						playerInfo[9] = ((playerInfo[10] / 10) & 1);
					}
				}
				else if (playerInfo[12] == 4)
				{
					playerInfo[10] = ((playerInfo[10] + 1) & 1);
					playerInfo[9] = (6 + playerInfo[10]);
				}
				else if (playerInfo[12] == 8)
				{
					if (playerInfo[5] == 1)
					{
						playerInfo[9] = 14;
					}
					else
					{
						playerInfo[10] = ((playerInfo[10] + 1) & 1);
						playerInfo[9] = (6 + playerInfo[10]);
					}
				}
				else if (playerInfo[12] == 16)
				{
					if (playerInfo[5] == 1)
					{
						playerInfo[10] = ((playerInfo[10] + 1) & 1);
						playerInfo[9] = (8 + playerInfo[10]);
					}
					else
					{
						playerInfo[10] = ((playerInfo[10] + 1) & 1);
						playerInfo[9] = (4 + playerInfo[10]);
					}
				}
				else if (playerInfo[12] == 32)
				{
					if (playerInfo[5] == 1)
					{
						playerInfo[10] = ((playerInfo[10] + 1) & 1);
						playerInfo[9] = (18 + playerInfo[10]);
					}
					else
					{
						playerInfo[10] = ((playerInfo[10] + 1) & 1);
						playerInfo[9] = (2 + playerInfo[10]);
					}
				}
				else if (playerInfo[12] == 1)
				{
					playerInfo[10] = 3;
					
					if (playerInfo[5] == 1)
					{
						playerInfo[9] = 8;
					}
					else if (playerInfo[6] == 1)
					{
						playerInfo[9] = 13;
					}
					else
					{
						playerInfo[9] = 11;
					}
				}
				else if (playerInfo[12] == 2)
				{
					playerInfo[10] = 3;
					
					if (playerInfo[5] == 1)
					{
						playerInfo[9] = 18;
					}
					else if (playerInfo[6] == 1)
					{
						playerInfo[9] = 12;
					}
					else
					{
						playerInfo[9] = 10;
					}
				}
				else if (playerInfo[12] == 64)
				{
					playerInfo[9] = 14;
				}
			}
			else
			{
				// updates the digging animation
				playerInfo[10]--;
				if (playerInfo[10] <= 0)
				{
					playerInfo[7] = -1;
				}
			}
			// caught inside a filled tile: starts dying
			if (playerInfo[13] == 2)
			{
				playerInfo[8] = -1;
				playerInfo[10] = 0;
			}
			// tiles below the character
			byte inp_temp2 = getTileKind((playerInfo[0] - (12 / 2)) / 12, (playerInfo[1] + (12 / 2)) / 12);
			byte inp_temp3 = getTileKind((((playerInfo[0] + (12 / 2)) - 1) / 12), ((playerInfo[1] + (12 / 2)) / 12));
			// standing on solid ground, not on an enemy
			if ((inp_temp2 != 0) && (inp_temp2 != 3) && (inp_temp3 != 0) && (inp_temp3 != 3))
			{
				playerInfo[16] = 0;
			}
			
			return;
		}
		
		// dying
		if (playerInfo[8] == -1)
		{
			// updates animation
			playerInfo[9] = (15 + (playerInfo[10] / 8));
			playerInfo[10]++;
			// just started dying
			if (playerInfo[10] == 1)
			{
				// plays the sounds
				playSound(-1, 1);
				playSound((8 + soundOffset), 1);
			}
			else if (playerInfo[10] >= 24)
			{
				// In states other than 5, 8 and 4, nothing ends the dying. playerInfo[10] keeps
				// growing and this branch runs every step.
				if (gameState == 5)
				{
					displayParts[11] = 0;
					// loses a life
					if ((--displayParts[0]) <= 0)
					{
						// game over
						stage = 4;
						gameStage = 20;
					}
					else
					{
						phase = 5;
					}
					return;
				}
				else
				{
					if (gameState == 8)
					{
						gameStage = 20;
						return;
					}
				}
				
				if (gameState == 4)
				{
					phase = 5;
				}
			}
		}
	}


		
	// the special tile is reached
		public final void eatPellet() {
		playSound((4 + soundOffset), 1);
		
		if (gameState == 5)
		{
			// bonus points
			displayParts[12]++;
			// The bonus grows with each pellet. For example, the third pellet gives 3000, plus
			// 10000 when displayParts[10] is 0.
			counters[6] = (1000 * displayParts[12]);
			
			if (displayParts[10] == 0)
			{
				counters[6] += 10000;
			}
			
			displayParts[1] += counters[6];
			
			stage = 3;
			gameStage = 20;
			
			displayParts[11]++;
			
			// The value is divided by 10 and capped at 999. For example, 12345 becomes 1234, then
			// 999.
			displayParts[4] = (displayParts[4] / 10);
			if (displayParts[4] > 999)
			{
				displayParts[4] = 999;
			}
			
			setMessage(null, null);
			
		}
		else if (gameState == 8)
		{
			gameStage = 50;
			displayParts[4] = (displayParts[4] / 10);
			
			if (displayParts[4] > 999)
			{
				displayParts[4] = 999;
			}
			
			setMessage(null, null);
			
		}
		else if (gameState == 4)
		{
			phase = 5;
		}
		
		// Clears key presses so they do not carry into the next stage.
		resetPressState();
	}
}
