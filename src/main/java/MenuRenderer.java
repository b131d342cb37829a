/*
 * Loads sprites from named data files into an ImageBank and draws the game's menu, option, mode,
 * skill, tournament, player-select and help screens with them. Loader methods fill numbered slots:
 * icons 0-9 and sprites 32-37, 40 plus a character type, and 64-67. Draw methods read those same
 * slot numbers, so each screen relies on a loader having filled its slots first. The two release
 * methods null slots 32-47 and 64-69 and request garbage collection. Most draw methods rebuild a
 * small bold font and set a clip reduced by clipInset. They paint the background, draw a framed
 * black title bar with fillFramedRect, and centre a title at x = (176 - width) / 2. The fields
 * playerSide, slideOffset and statsLocked are set from outside and change how the skill screens
 * are laid out.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuRenderer {

    /**
     * Image store that every loader fills and every draw method paints from; the two release
     * methods instead clear the ImageBank passed to them.
     */
    public ImageBank images;
    public int[][] layout = { {20,6}, {16,4}, {14,2}, {15,0}, {16,5} };

    /**
     * Subtracted from the clip height on each screen; with the default 15, drawItemList clips to
     * (0, 22, 176, 163).
     */
    public int clipInset = 15;

    /**
     * drawSkillCompare slides the portraits in by slideOffset when this is 0, and uses fixed
     * positions for any other value.
     */
    public int playerSide = 0;

    /**
     * Each step moves the compare-screen portraits 20 px. At 3 the player portrait reaches x 161 -
     * 60 = 101 and the opponent x -47 + 60 = 13, the same spots as the fixed layout.
     */
    public int slideOffset = 0;

    // When set, the skill screen shows no selection cursor or change markers
    public boolean statsLocked = false;

    /**
     * Rebuilt at the start of each draw method from the Graphics' current face in small bold;
     * several methods drop it to null again before returning.
     */
    public Font font;
    
    /**
     * Indexed 0-3 by tournament. drawTournamentBracket uses its playerIndex argument, and
     * drawTournamentResult uses difficulty - 1.
     */
    public String[] tournamentNames = { "俱乐部挑战赛", "冠军公开赛", "皇家杯", "温网公开赛" };
    
    public int[] scoreThresholds = { 0, 50, 200, 1000 };
    
    /**
     * Written by loadGroupImages with game.unlockFlags; drawTournamentBracket's parameter of the
     * same name hides this field inside that method.
     */
    public int playerIndex;

    public int cursorIndex = 0;

    public int tickCount = 0;

    /**
     * No clip is set here, so whatever clip the caller left in place applies.
     */
    public void drawBackground(Graphics g) {
        // (0, 0) is the image's top-left corner.
        g.drawImage(images.spareImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * All five menu_bg frames are loaded before buildBackground runs, so the build step sees every
     * frame.
     */
    public void loadMenuBackgrounds() {
        images.loadFrame("menu_bg", 0);
        images.loadFrame("menu_bg", 1);
        images.loadFrame("menu_bg", 2);
        images.loadFrame("menu_bg", 3);
        images.loadFrame("menu_bg", 4);

        images.buildBackground();
    }

    /**
     * Icons 0-9 come from the "menu" file: drawItemList draws 0-5 and drawModeScreen draws 6-9.
     * The file is opened before and closed after the loads.
     */
    public void loadMenuImages() {
        images.openDataFile("menu");

        for(int i = 0; i < 10; ++i) {
            images.loadIcon(i, i);
        }

        images.closeDataFile();
    }

    /**
     * Stacks icons 0-5 at x 34, 24 px apart starting at y 46, then puts the cursor at the same y
     * as the selected row. For example, selectionIndex 2 gives y 46 + 2 * 24 = 94. No range check
     * is made, so an index above 5 places the cursor below the list.
     */
    public void drawItemList(Graphics g, int selectionIndex, int animationFrame) {	
        int yOffset = 46;
        int ySpacing = 24;
        int xOffset = 34; 
        int iconIndex = 0;

        // The clip starts at y 22, so nothing above that row is repainted by this screen.
        g.setClip(0, 22, 176, 178-clipInset);
        images.paintBackground(g, 0, 0);
        images.drawIcon(0, g, xOffset, yOffset + (iconIndex * ySpacing)); ++iconIndex;
        images.drawIcon(1, g, xOffset, yOffset + (iconIndex * ySpacing)); ++iconIndex;
        images.drawIcon(2, g, xOffset, yOffset + (iconIndex * ySpacing)); ++iconIndex;
        images.drawIcon(3, g, xOffset, yOffset + (iconIndex * ySpacing)); ++iconIndex;
        images.drawIcon(4, g, xOffset, yOffset + (iconIndex * ySpacing)); ++iconIndex;
        images.drawIcon(5, g, xOffset, yOffset + (iconIndex * ySpacing)); 

        drawSelectIcon(g, xOffset, yOffset + (selectionIndex * ySpacing), animationFrame);

    }

    /**
     * Slot 64, the cursor, comes from "misc" entry 0. Slots 65 and 67 come from "helpoption"
     * entries 1 and 3. drawOptionsScreen draws all three slots.
     */
    public void loadHelpImages(Graphics g) {
        images.openDataFile("misc");
        images.loadSprite(0, 64);
        images.closeDataFile();

        images.openDataFile("helpoption");
        images.loadSprite(1, 65);
        images.loadSprite(3, 67);
        images.closeDataFile();
    }

    /**
     * Draws two rows, sound and speed, 40 px apart from y 75. The cursor sprite sits at x 27, y 71
     * + 40 * selectedRow, and animated arrows appear only beside the selected row.
     */
    public void drawOptionsScreen(Graphics g, int selectedRow, int animationTick, int playerIndex, int difficulty) {
        font = g.getFont();
        int face=font.getFace();
        font = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);


        // The clip starts at y 18 here rather than 22, so four more rows at the top are repainted.
        g.setClip(0, 18, 176, 182 - clipInset);
        images.paintBackground(g, 0, 0);


        fillFramedRect(g, 0, 23, 176, 18);

        g.setColor(0xFFFFFF);
        String titleText = "选项";
        int titleTextWidth = font.stringWidth(titleText);
        g.drawString(titleText, (176 - titleTextWidth) / 2, 26, 0);


        String[] menuLabels = {
                "声音",
                "速度"

        };
        // With these values the arrow pair spans x 105 to 140 on the sound row and the value
        // sprites start at x 120.
        int textX = 50;
        int textY = 75;
        int menuGap = 40;
        int arrowXOffset = 70;
        int arrowAnimationOffset = 0;

         for(int i = 0; i < 2; ++i) {
                g.drawString(menuLabels[i], textX, textY+i*menuGap, 0);
          }

        images.drawSprite(64, g, textX-23, textY-4+selectedRow*menuGap);

 


        // The arrow images are loaded again on every frame, before leftArrow and rightArrow are
        // read below.
        images.loadArrows();
        
        // The offset is 2 for the first three ticks of every six and 0 otherwise. Each side draws
        // two copies, one shifted outward and one inward, so on those ticks the left arrows sit at
        // x 103 and 107 and overlap again when the offset returns to 0.
        if (selectedRow == 0) {
            if (animationTick % 6 == 0 || animationTick % 6 == 1 || animationTick % 6 == 2) {
                arrowAnimationOffset = 2;
            }
            g.drawImage(images.leftArrow, textX - 15 + arrowXOffset - arrowAnimationOffset, textY + 3, 0);
            g.drawImage(images.rightArrow, textX + 20 + arrowXOffset + arrowAnimationOffset, textY + 3, 0);
            g.drawImage(images.leftArrow, textX - 15 + arrowXOffset + arrowAnimationOffset, textY + 3, 0);
            g.drawImage(images.rightArrow, textX + 20 + arrowXOffset - arrowAnimationOffset, textY + 3, 0);
        } else if (selectedRow == 1) {
            if (animationTick % 6 == 0 || animationTick % 6 == 1 || animationTick % 6 == 2) {
                arrowAnimationOffset = 2;
            }
            g.drawImage(images.leftArrow, textX - 15 + arrowXOffset - arrowAnimationOffset, textY + menuGap + 2, 0);
            g.drawImage(images.rightArrow, textX + 20 + arrowXOffset + arrowAnimationOffset, textY + menuGap + 2, 0);
            g.drawImage(images.leftArrow, textX - 15 + arrowXOffset + arrowAnimationOffset, textY + menuGap + 2, 0);
            g.drawImage(images.rightArrow, textX + 20 + arrowXOffset - arrowAnimationOffset, textY + menuGap + 2, 0);
        }
        // Slot 65 is always drawn on the sound row at (120, 74). When difficulty is 1, slot 67 is
        // drawn over it 1 px left and 2 px higher.
        images.drawSprite(65, g, textX +arrowXOffset, textY-1);
        
         if(difficulty==1){
            images.drawSprite(67, g, textX +arrowXOffset-1, textY-1-2);
        }
        
        // The speed row shows the playerIndex argument as a number, drawn with drawLargeText at
        // (124, 117).
        String speedText = ""+playerIndex;
        
        images.drawLargeText(g, textX +arrowXOffset +4, textY+menuGap +2, speedText);

        font = null;	
    }



    /**
     * Draws icons 6-9 at x 31, 24 px apart from y 66, with the cursor on selectedMode. The banner
     * and panel image references are cleared first.
     */
    public void drawModeScreen(Graphics g, int selectedMode, int animationTick) {

        font = g.getFont();
        int face=font.getFace();
        font = Font.getFont(face,Font.STYLE_BOLD,Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(0xFFFFFF);

        int menuFirstItemY = 66;
        int menuItemHeight = 24;
        int menuItemX = 31;

        images.bannerImage = null;
        images.panelImage = null;

        g.setClip(0, 22, 176, 178-clipInset);
        images.paintBackground(g, 0, 0);

        fillFramedRect(g, 0, 23, 176, 18);

        g.setColor(0xFFFFFF);

        String text = "模式";
        int stringWidth = font.stringWidth("模式");
        g.drawString(text, (176 - stringWidth) / 2, 26, 0);

        int iconIndex = 0;

        images.drawIcon(6, g, menuItemX, menuFirstItemY + (iconIndex * menuItemHeight)); ++iconIndex;
        images.drawIcon(7, g, menuItemX, menuFirstItemY + (iconIndex * menuItemHeight)); ++iconIndex;
        images.drawIcon(8, g, menuItemX, menuFirstItemY + (iconIndex * menuItemHeight)); ++iconIndex;
        images.drawIcon(9, g, menuItemX, menuFirstItemY + (iconIndex * menuItemHeight));


        drawSelectIcon(g, menuItemX, menuFirstItemY + (selectedMode * menuItemHeight), animationTick);

    }

    /**
     * Shows the character's name, type label, three stats, score and portrait. When points have
     * been spent or remain, it adds a selection dot, flashing change markers and a
     * remaining-points line. A level-up banner is drawn over the screen for the first 21 effect
     * frames.
     */
    public void drawSkillUpgrade(Graphics g, GameState game, int effectFrame, int selectedSkill, boolean levelUp) {
        font = g.getFont();
        int face=font.getFace();
        font = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(0xFFFFFF);

        g.setClip(0, 0, 176, 200-clipInset);
        images.paintBackground(g, 0, 0);

        fillFramedRect(g, 0, 23, 176, 18);


        g.setColor(0xffffff);
        String title = "技能升级";
        int titleWidth = font.stringWidth(title);
        g.drawString(title, (176 - titleWidth) / 2, 26, 0);


        // skillMode turns on the spending layout once any point is unspent or spent; with none,
        // the screen is a plain stat sheet.
        boolean skillMode = false;
        if(game.unspentPoints() > 0 || game.pointsSpent() > 0){
            skillMode = true;
        }

        int textX = 80;
        int textY = 62;
        g.drawString(game.character.message, textX, textY, 0);
        textY += 15;

        // Character types 0-3 select the style label drawn on the second line; any other value
        // draws no label.
        switch(game.character.characterType){
            case 0:
                g.drawString("<强力一击>", textX, textY, 0);
                break;
            case 1:
                g.drawString("<快跑人>", textX, textY, 0);
                break;
            case 2:
                g.drawString("<全方位选手>", textX, textY, 0);
                break;
            case 3:
                g.drawString("<发球和截击>", textX, textY, 0);
                break;
        }

        g.setColor(0xff0000);
        textY = 110;
        int levelTextX = textX;
        // The value column is at 80 + 30 + 35 = 145 when the cursor is shown and 165 otherwise. In
        // the cursor layout, two leading spaces move each label right to leave room for the dot
        // drawn at textX.
        int levelValueX = textX + 30 + ((skillMode&&!statsLocked)?35:55);
        g.drawString(skillMode&&!statsLocked ? "  加速度" : "加速度", textX, textY, 0);
        // A 5-by-5 filled circle at the row's x, 2 px below its top, marks the selected skill;
        // selectedSkill 0, 1 and 2 map to the three rows in order.
        if (selectedSkill == 0&&skillMode&&!statsLocked)
            g.fillArc(textX, textY + 2, 5,5, 0 , 360 );            
        images.drawSmallText(g, levelValueX, textY, Integer.toString(game.character.acceleration));
        textY += 15;

        g.drawString(skillMode&&!statsLocked ? "  力量" : "力量", textX, textY, 0);
        if (selectedSkill == 1&&skillMode&&!statsLocked)
            g.fillArc(textX, textY + 2, 5,5, 0 , 360 );            
        images.drawSmallText(g, levelValueX, textY, Integer.toString(game.character.power));
         textY += 15;

        g.drawString(skillMode&&!statsLocked ? "  精确度" : "精确度", textX, textY, 0);
        if (selectedSkill == 2&&skillMode&&!statsLocked)
            g.fillArc(textX, textY + 2, 5,5, 0 , 360 );             
        images.drawSmallText(g, levelValueX, textY, Integer.toString(game.character.accuracy));

        // Everything in this block is drawn only in skill mode.
        if(skillMode){
            int levelUpTextY = 110;

            // On a level-up frame the remaining-points line is always drawn at y 155. Otherwise it
            // is drawn only on visible flash frames and not at all while statsLocked.
            if(levelUp){
                g.drawString("剩余 (+" + Integer.toString(game.unspentPoints()) + ")", textX, 155, 0);
            }
            else{
                // Blinking markers next to skills raised since the snapshot
                if (effectFrame % 4 != 0&&!statsLocked){
                    // snapshot entries 3, 4 and 5 are compared with accelerationPoints, powerPoints
                    // and accuracyPoints, in the order of the three rows. Markers go at x 127, y
                    // 110, 125, 140.
                    if(game.accelerationPoints - game.snapshot[3] > 0){
                        images.drawSprite(36, g, levelTextX + 47, levelUpTextY);
                    }
                    levelUpTextY+=15;
                    if(game.powerPoints - game.snapshot[4] > 0){
                        images.drawSprite(36, g, levelTextX + 47, levelUpTextY);
                    }
                    levelUpTextY+=15;
                    if(game.accuracyPoints - game.snapshot[5] > 0){
                        images.drawSprite(36, g, levelTextX + 47, levelUpTextY);
                    }
                    // After three 15 px steps levelUpTextY is 155, the same y the level-up branch
                    // uses.
                    levelUpTextY+=15;
                    g.drawString("剩余 (+" + Integer.toString(game.unspentPoints()) + ")", textX, levelUpTextY, 0);
                }
            }
        }


   
        // The portrait in slot 40 + characterType is the one loadEventImage fills; the score is
        // centred under it at x 38.
        images.drawSprite(40+game.character.characterType, g, 10, 61);
        g.drawString("分数", 28, 133, 0);
        images.drawSmallTextCenter(g, 38, 147, "" + game.score);



        // The banner box is 110 by 30, from (33, 85), and is drawn only while effectFrame is 0-20
        // during a level-up. Its title blinks, hidden on frames that are multiples of 4.
        if(effectFrame < 21&&levelUp){
            int messageBoxWidth = 110 >> 1;
            int messageBoxHeight = 30;
            int messageBoxX = 88 - messageBoxWidth;
            int messageBoxY = 100 - (messageBoxHeight >> 1);
            g.setColor(0);
            g.fillRect(messageBoxX, messageBoxY, messageBoxWidth << 1, messageBoxHeight);
            g.setColor(0xffffff);
            g.drawRect(messageBoxX, messageBoxY, messageBoxWidth << 1, messageBoxHeight);

            if(effectFrame % 4 != 0){
                g.drawString("技能升级", (176 - font.stringWidth("技能升级")) / 2, messageBoxY + 10, 0);
            }
        }

    }

    /**
     * Draws the player's stats at the top left and the opponent's at the lower right with a label
     * between them. The header is a title bar in compare mode and a round name otherwise. This
     * method paints no background.
     */
    public void drawSkillCompare(Graphics g, GameState game, LevelConfig playerStats, LevelConfig opponentStats, int effectFrame, boolean isFinal) {
        font = g.getFont();
        int face=font.getFace();
        font = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(0xFFFFFF);

        if(game.compareMatch){
            fillFramedRect(g, 0, 23, 176, 18);
            g.setColor(0xffffff);
            String title = "技能对比";
            int titleWidth = font.stringWidth(title);
            g.drawString(title, (176 - titleWidth) / 2, 26, 0);

            // In compare mode the clip becomes the full 176-by-200 screen, ignoring clipInset.
            g.setClip(0, 0,176, 200);

        }
        else{
            int titleX = 2;
            int titleY = 26;
            String[] roundNames = {
                    "<第一轮>",
                    "<第二轮>",
                    "<半决赛>",
                    "<决 赛>"
            };
            // The round index comes from lastRound when isFinal and from round otherwise. It must
            // be 0-3, since it indexes the four round names.
            int roundIndex = isFinal ? game.lastRound : game.round;
            g.drawString(roundNames[roundIndex], titleX, titleY, 0);
        }
        // Stat rows follow the name 15 px down, then come 13 px apart, with values 55 px to the
        // right. The opponent block repeats this layout from (99, 122).
        int playerInfoX = 13;
        int playerInfoY = 42;
        g.drawString(playerStats.message, playerInfoX, playerInfoY, 0);
        playerInfoY += 15;
        g.drawString("加速度", playerInfoX, playerInfoY, 0);
        images.drawSmallText(g, playerInfoX + 55, playerInfoY, "" + playerStats.acceleration);
        playerInfoY += 13;
        g.drawString("力量", playerInfoX, playerInfoY, 0);
        images.drawSmallText(g, playerInfoX + 55, playerInfoY, "" + playerStats.power);
        playerInfoY += 13;
        g.drawString("精确度", playerInfoX, playerInfoY, 0);
        images.drawSmallText(g, playerInfoX + 55, playerInfoY, "" + playerStats.accuracy);

        g.drawString("对", 80, 109, 0);
        int opponentInfoX = 99;
        int opponentInfoY = 122;
        g.drawString(opponentStats.message, opponentInfoX, opponentInfoY, 0);
        opponentInfoY += 15;
        g.drawString("加速度", opponentInfoX, opponentInfoY, 0);
        images.drawSmallText(g, opponentInfoX + 55, opponentInfoY, "" + opponentStats.acceleration);
        opponentInfoY += 13;
        g.drawString("力量", opponentInfoX, opponentInfoY, 0);
        images.drawSmallText(g, opponentInfoX + 55, opponentInfoY, "" + opponentStats.power);
        opponentInfoY += 13;
        g.drawString("精确度", opponentInfoX, opponentInfoY, 0);
        images.drawSmallText(g, opponentInfoX + 55, opponentInfoY, "" + opponentStats.accuracy);

        // Portraits slide in while playerSide is 0
        if(this.playerSide == 0) {
            // At slideOffset 0 the player portrait starts at x 161, mostly off the right edge, and
            // the opponent's at x -47, off the left edge. Each step moves them 20 px inward.
            images.drawSprite(40+playerStats.characterType, g, 161-slideOffset*20, 43);
            images.drawSprite(45, g, -47+slideOffset*20, 121);

            g.drawString("1＃", 164-slideOffset*20, 43, 0);
            g.drawString("2＃", -45+slideOffset*20, 123, 0);
        }
        else{
            images.drawSprite(40+playerStats.characterType, g, 101, 43);
            images.drawSprite(45, g, 13, 121);

            // In the fixed layout the number labels use drawSmallText instead of the font.
            images.drawSmallText(g, 104, 43, "1＃");
            images.drawSmallText(g, 15, 123, "2＃");
        }

        font = null;	
    }

    /**
     * If difficulty is not 4, it draws a trophy stack with congratulation texts. At difficulty 4
     * it plays a rising-image animation for effect frames 0-10 and shows the title texts on frame
     * 10.
     */
    public void drawTournamentResult(Graphics g, GameState game, int effectFrame) {
        font = g.getFont();
        int face=font.getFace();
        font = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(0xFFFFFF);

        if(game.difficulty != 4){
            images.paintBackground(g, 0, 0);
            int posX = 50;
            int posY = 88;
            int tempX = 7;
            int tempY = 7;
            int[] rankedPlayers = new int[4];

            // Rotate the stacked trophy sprites so the won one is in front
            switch(game.difficulty-1){
                case 0:
                    rankedPlayers[0] = 0;
                    rankedPlayers[1] = 1;
                    rankedPlayers[2] = 2;
                    rankedPlayers[3] = 3;
                    break;
                case 1:
                    rankedPlayers[0] = 1;
                    rankedPlayers[1] = 2;
                    rankedPlayers[2] = 3;
                    rankedPlayers[3] = 0;
                    break;
                case 2:
                    rankedPlayers[0] = 2;
                    rankedPlayers[1] = 3;
                    rankedPlayers[2] = 0;
                    rankedPlayers[3] = 1;
                    break;
                case 3:
                    rankedPlayers[0] = 3;
                    rankedPlayers[1] = 0;
                    rankedPlayers[2] = 1;
                    rankedPlayers[3] = 2;
                    break;
            }

            // Sprites are drawn back to front, each 7 px further right and 7 px higher than the
            // next. The entry at index 0 is drawn last at (50, 88) and ends up in front.
            images.drawSprite(32+rankedPlayers[3], g, posX+tempX*3, posY-tempY*3);
            images.drawSprite(32+rankedPlayers[2], g, posX+tempX*2, posY-tempY*2);
            images.drawSprite(32+rankedPlayers[1], g, posX+tempX, posY-tempY);
            images.drawSprite(32+rankedPlayers[0], g, posX, posY);



            g.setColor(0xFF0000);

            // The texts are centred at y 41 and y 149, above and below the stack.
            g.drawString("恭喜!!!", (176 - font.stringWidth("恭喜!!!")) / 2, posY - 47, 0);

            g.drawString("<< 冠军 >>", (176 - font.stringWidth("<< 冠军 >>")) / 2, posY + 61, 0);
        }
        else{   
            if(effectFrame <= 10){
                String topText = tournamentNames[game.difficulty-1];
                String bottomText = "<< 冠军 >>";

                int sBarHeight = 47;
                int imageX = 65;
                // At frame f, bgLayers[1] is at y 147 - 10f and sprite 36 at y 178 - 10f. At frame
                // 10 they reach y 47 and y 78.
                int imageYStart = 178 - effectFrame * 10;
                int textY = 9;

                g.setColor(0);
                g.fillRect(0, 0, 176, sBarHeight);
                g.setColor(0x3681FF);
                g.fillRect(0, sBarHeight, 176, 105);

                // Frame 0 shows only the black and blue bands. The band drawn next from y 152
                // covers whatever of the layer and sprite lies below it.
                if(effectFrame != 0){
                    g.drawImage(images.bgLayers[1], 0, 147 - effectFrame * 10, Graphics.LEFT | Graphics.TOP);
                    images.drawSprite(36, g, imageX, imageYStart);

                }
                g.setColor(0);
                g.fillRect(0, 152, 176, 68);
                g.setColor(0xFFFFFF);

                // On the last frame, tournamentNames[difficulty - 1] is centred at y 9, the
                // champion line at y 165 and the character's name at (88, 180). Frames above 10
                // draw nothing in this branch.
                if(effectFrame == 10){
                    images.drawTextCenter(g, 92, textY, topText);
                    g.drawString(bottomText, (176-font.stringWidth(bottomText))/2, textY+ 156, 0);
                    g.drawString(game.character.message, 88, 180, 0);
                }
            }
        }
        font = null;
    }

    /**
     * Slots 32-35 come from "gr" entries 0-3 and slot 36 from "evt" entry 4. These slot numbers
     * overlap loadEventImages and loadChoiceImages, so the images shown are from whichever loader
     * ran last.
     */
    public void loadGroupImages(Graphics g, GameState game) {
        playerIndex=game.unlockFlags;
        images.openDataFile("gr");
        images.loadSprite(0, 32);
        images.loadSprite(1, 33);

        images.loadSprite(2, 34);
        images.loadSprite(3, 35);
        images.closeDataFile();

        images.openDataFile("evt");
        images.loadSprite(4, 36);
        images.closeDataFile();
    }

    /**
     * Draws the trophy stack turned so the chosen tournament's trophy is in front, then shows that
     * tournament's name and the score. playerIndex must be 0-3, since it indexes tournamentNames.
     */
    public void drawTournamentBracket(Graphics g, int playerIndex, int animationTick,GameState game) {
        font = g.getFont();
        int face=font.getFace();
        font = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        fillFramedRect(g, 0, 23, 176, 18);

        g.setColor(0xFFFFFF);
        g.setClip(0, 0, 176, 200-clipInset);
        images.paintBackground(g, 0, 0);
        fillFramedRect(g, 0, 23, 176, 18);

        g.setColor(0xFFFFFF);
        String title = "锦标赛";
        int stringWidth = font.stringWidth(title);
        g.drawString(title, (176 - stringWidth) / 2, 26, 0);

        int posX = 53;
        int posY = 72;
        int tempX = 7;
        int tempY = 7;
        int[] rankedPlayers = new int[4];

        // Same rotation as in drawTournamentResult, with rankedPlayers[0] = playerIndex; it is
        // drawn from (53, 72).
        switch(playerIndex){
            case 0:
                rankedPlayers[0] = 0;
                rankedPlayers[1] = 1;
                rankedPlayers[2] = 2;
                rankedPlayers[3] = 3;
                break;
            case 1:
                rankedPlayers[0] = 1;
                rankedPlayers[1] = 2;
                rankedPlayers[2] = 3;
                rankedPlayers[3] = 0;
                break;
            case 2:
                rankedPlayers[0] = 2;
                rankedPlayers[1] = 3;
                rankedPlayers[2] = 0;
                rankedPlayers[3] = 1;
                break;
            case 3:
                rankedPlayers[0] = 3;
                rankedPlayers[1] = 0;
                rankedPlayers[2] = 1;
                rankedPlayers[3] = 2;
                break;
        }

        images.drawSprite(32+rankedPlayers[3], g, posX + tempX * 3, posY - tempY * 3);
        images.drawSprite(32+rankedPlayers[2], g, posX + tempX * 2, posY - tempY * 2);
        images.drawSprite(32+rankedPlayers[1], g, posX + tempX, posY - tempY);
        images.drawSprite(32+rankedPlayers[0], g, posX, posY);

        posX = 88;
        posY = 121;
        int tempY0 = 13;

        // The name is centred 10 px left of the middle at y 121, and the score sits at (65, 160).
        g.drawString(tournamentNames[playerIndex], (176 - font.stringWidth(tournamentNames[playerIndex])) / 2-10, posY, 0);

        g.drawString("分数" + Integer.toString(game.score), posX-23, posY + tempY0 * 3, 0);

        // A tournament that cannot be entered now has its name redrawn in grey.
        g.setColor(0x808080);
        // Both tests draw the same text at the same spot in grey, so either condition gives the
        // same look. The colour stays grey after the method returns.
        if(game.difficulty != 0 && game.difficulty != playerIndex + 1){
            g.drawString(tournamentNames[playerIndex], (176-font.stringWidth(tournamentNames[playerIndex]))/2-10, posY, 0);
        }

        if(!game.isUnlocked(playerIndex)){
            g.drawString(tournamentNames[playerIndex], (176-font.stringWidth(tournamentNames[playerIndex]))/2-10, posY, 0);
        }

    }


    /**
     * Shows the selected character's portrait between two bobbing arrows, with the character's
     * name, type and three stats read from "mainchar" using a 1-based index.
     */
    public void drawPlayerSelect(Graphics g, int selectedPlayer, int animationTick) {

        font = g.getFont();
        int face=font.getFace();
        font = Font.getFont(face,Font.STYLE_BOLD,Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(0xFFFFFF);
        // A fresh LevelConfig is made on each frame. If loadPlayer fails, the name and type are
        // skipped, but the three stats are still drawn from this unfilled object.
        LevelConfig playerInfo=new LevelConfig();

        int infoTextY = 92 - 16;
        int infoTextX = 10;

        int playerTextX = 85;
        int playerTextY = 80 - 4;
        g.setClip(0, 18, 176, 182-clipInset);
        images.paintBackground(g, 0, 0);

        fillFramedRect(g, 0, 23, 176, 18);

        g.setColor(0xffffff);
        String title = "选手";
        int titleWidth = font.stringWidth(title);
        g.drawString(title, (176 - titleWidth) / 2, 26, 0);

        images.drawSprite(32+selectedPlayer, g, infoTextX, infoTextY);

        // disp is 2 for the first three ticks of every six, moving the upper arrow up and the
        // lower one down by 2 px.
        int disp = 0;				
        if(animationTick%6 == 0 || animationTick%6 == 1 || animationTick%6 == 2)
            disp = 2;
        // Slots 36 and 37 are the two images loadChoiceImages fills. They are drawn at y 62 and y
        // 144, above and below the portrait at (10, 76).
        images.drawSprite(36, g, infoTextX+28, infoTextY-14-disp);
        images.drawSprite(37, g, infoTextX+28, infoTextY+68+disp);

        playerTextY=infoTextY;
        playerTextX=85;
        if(playerInfo.loadPlayer("mainchar", selectedPlayer+1)){

            String playerInfo2 = playerInfo.message;


            g.setColor(0xffffff);
            g.drawString(playerInfo2, playerTextX, playerTextY, 0);
            playerTextY += 13;
            switch(selectedPlayer)
            {
                case 0:
                    g.drawString("<强力一击>", playerTextX, playerTextY, 0);
                    break;
                case 1:
                    g.drawString("<快跑人>", playerTextX, playerTextY, 0);
                    break;
                case 2:
                    g.drawString("<全方位选手>", playerTextX, playerTextY, 0);
                    break;
                case 3:
                    g.drawString("<发球和截击>", playerTextX, playerTextY, 0);
                    break;
            }
        }

        playerTextX = 85;
        playerTextY=infoTextY+30;
        // Stat rows are at y 106, 121 and 136, with values at x 140.
        g.drawString("加速度", playerTextX, playerTextY, 0);
        images.drawSmallText(g, playerTextX + 55, playerTextY, Integer.toString(playerInfo.acceleration));

        playerTextY+=15;
        g.drawString("力量", playerTextX, playerTextY, 0);
        images.drawSmallText(g, playerTextX + 55, playerTextY, Integer.toString(playerInfo.power));

        playerTextY+=15;
        g.drawString("精确度", playerTextX, playerTextY, 0);
        images.drawSmallText(g, playerTextX + 55, playerTextY, Integer.toString(playerInfo.accuracy));


        playerInfo=null;	
        font = null;	
    } 



    /**
     * Fills slots 36 and 37 from "cha_sel". Slot 36 is also written by loadGroupImages, so
     * whichever loader runs last wins.
     */
    public void loadChoiceImages(Graphics g) {
        images.openDataFile("cha_sel");
        images.loadSprite(0, 36);
        images.loadSprite(1, 37);
        images.closeDataFile();
    }

    /**
     * File entry characterType goes into slot 40 + characterType, the portrait slot the skill
     * screens draw.
     */
    public void loadEventImage(int characterType) {
        images.openDataFile("evt");
        images.loadSprite(characterType, 40 + characterType);	
        images.closeDataFile();
    }

    /**
     * Entries 0-3 of "evt" go into slots 32-35, the same slots that loadGroupImages fills from
     * "gr".
     */
    public void loadEventImages(Graphics g) {
        images.openDataFile("evt");
        for(int i = 0; i < 4; ++i) {
            images.loadSprite(i, 32 + i);
        }

        images.closeDataFile();
    }

    /**
     * Clearing slots 32-47 covers the trophy and arrow slots 32-37 and the portraits at 40-45.
     * System.gc only requests a collection.
     */
    public void releaseEventImages(ImageBank images) {
        for(int i = 0; i < 16; ++i) {
            images.sprites[32 + i] = null;
        }
        System.gc();
    }

    /**
     * Clearing slots 64-69 covers the cursor and the help and option sprites 64, 65 and 67.
     */
    public void releaseMenuImages(ImageBank images) {
        for(int i = 0; i < 6; ++i) {
            images.sprites[64 + i] = null;
        }
        System.gc();
    }

    /**
     * Only viewIndex 0 draws anything. selectedTopic picks one of five pages; any other value
     * leaves just the title bar.
     */
    public void drawHelpScreen(Graphics g, int selectedTopic, int viewIndex) {
        font = g.getFont();
        int face=font.getFace();
        font = Font.getFont(face,Font.STYLE_BOLD,Font.SIZE_SMALL);
        g.setFont(font);

        if (viewIndex == 0) {
            g.setClip(0, 0, 176, 200-clipInset);
            images.paintBackground(g, 0, 0);

            fillFramedRect(g, 0, 23, 176, 18);

            g.setColor(0xffffff);
            String title = "帮助";
            int titleWidth = font.stringWidth(title);
            g.drawString(title, (176 - titleWidth) / 2, 26, 0);

            int contentStartX = 12;
            int contentStartY = 78-33;
            int itemSpacing = 15;
            int contentYOffset = 0;
            switch (selectedTopic) {
                case 0:
                    // Page 0 puts its movement lines at y 63 and 78 and the shots heading at 108.
                    // The numbered rows then start at 123, 15 px apart.
                    contentStartY = 123;
                    g.drawString("移动", contentStartX, contentStartY-60, 0);
                    g.drawString("- 用方向键或数字键1-9", contentStartX, contentStartY-45, 0);
                    g.drawString("击球", contentStartX, contentStartY-15, 0);
                    // Slot 64 serves as a key badge, and the digit is drawn 4 px right and 1 px
                    // lower over it.
                    images.drawSprite(64, g, contentStartX, contentStartY+1);
                    g.drawString("1", contentStartX +4, contentStartY + 2, 0);
                    g.drawString("左端线长射", contentStartX + 15, contentStartY, 0);
                    images.drawSprite(64, g, contentStartX, contentStartY+1 + itemSpacing);
                    g.drawString("2", contentStartX +4, contentStartY + 2 + itemSpacing, 0);
                    g.drawString("中端线长射", contentStartX+15, contentStartY + itemSpacing, 0);
                    images.drawSprite(64, g, contentStartX, contentStartY+1 + 2*itemSpacing);
                    g.drawString("3", contentStartX +4, contentStartY + 2 + 2*itemSpacing, 0);
                    g.drawString("右端线长射", contentStartX+15, contentStartY + 2*itemSpacing, 0);
                    images.drawSprite(64, g, contentStartX, contentStartY+1 + 3*itemSpacing);
                    g.drawString("4", contentStartX +4, contentStartY + 2 + 3*itemSpacing, 0);
                    g.drawString("左中场射球", contentStartX+15, contentStartY + 3*itemSpacing, 0);
                    break;
                case 1:
                    contentStartY = 45;
                    images.drawSprite(64, g, contentStartX, contentStartY+1);
                    g.drawString("5", contentStartX +4, contentStartY + 2, 0);
                    g.drawString("中中场射球", contentStartX+15, contentStartY, 0);
                    images.drawSprite(64, g, contentStartX, contentStartY+1 + itemSpacing);
                    g.drawString("6", contentStartX +4, contentStartY + 2 + itemSpacing, 0);
                    g.drawString("右中场射球", contentStartX+15, contentStartY + itemSpacing, 0);
                    images.drawSprite(64, g, contentStartX, contentStartY+1 + 2*itemSpacing);
                    g.drawString("7", contentStartX +4, contentStartY + 2 + 2*itemSpacing, 0);
                    g.drawString("左放小球", contentStartX+15, contentStartY + 2*itemSpacing, 0);
                    images.drawSprite(64, g, contentStartX, contentStartY+1 + 3*itemSpacing);
                    g.drawString("8", contentStartX +4, contentStartY + 2 + 3*itemSpacing, 0);
                    g.drawString("中放小球", contentStartX+15, contentStartY + 3*itemSpacing, 0);
                    images.drawSprite(64, g, contentStartX, contentStartY+1 + 4*itemSpacing);
                    g.drawString("9", contentStartX +4, contentStartY + 2 + 4*itemSpacing, 0);
                    g.drawString("右放小球", contentStartX+15, contentStartY + 4*itemSpacing, 0);
                    
                    
                    // The return hint sits at y 135 and its key line at y 155. Slot 65 is drawn at
                    // (37, 157), over the run of spaces in that line.
                    g.drawString("返回主菜单", contentStartX, contentStartY+6*itemSpacing, 0);
                    g.drawString(" -用    号键或左软键", contentStartX, contentStartY+110, 0);
                    images.drawSprite(65, g, contentStartX+25, contentStartY+112);
                    
                    break;
                case 2:
                    contentStartY = 45;
                    g.drawString("技能", contentStartX, contentStartY, 0);
                    g.drawString("1. 加速度", contentStartX, contentStartY+1*itemSpacing, 0);
                    g.drawString("- 提高球员移动速度", contentStartX+15, contentStartY+2*itemSpacing, 0);
                    g.drawString("2. 力量", contentStartX, contentStartY+3*itemSpacing, 0);
                    g.drawString("- 增加击球力度", contentStartX+15, contentStartY+4*itemSpacing, 0);
                    g.drawString("3. 精确性", contentStartX, contentStartY+5*itemSpacing, 0);
                    g.drawString("- 提高击球准确性", contentStartX+15, contentStartY+6*itemSpacing, 0);
                    g.drawString("提高技能", contentStartX, contentStartY+8*itemSpacing, 0);
                    break;
                case 3:
                    contentStartY = 45 ;
                    g.drawString("用上下方向键选择技能, 用左", contentStartX, contentStartY+itemSpacing, 0);
                    g.drawString("右方向键可以提高或降低你的", contentStartX, contentStartY+2*itemSpacing, 0);
                    g.drawString("技能。赢得技能对比的比赛，", contentStartX, contentStartY+3*itemSpacing, 0);
                    g.drawString("可以赢得更多的经验。", contentStartX, contentStartY+4*itemSpacing, 0);
                    g.drawString("分数", contentStartX, contentStartY+6*itemSpacing, 0);
                    g.drawString("有足够的分数才能进入下一", contentStartX, contentStartY+7*itemSpacing, 0);
                    g.drawString("级比赛。", contentStartX, contentStartY+8*itemSpacing, 0);
                    break;
                case 4:
                    contentStartY = 45;
                    g.drawString("锦标赛", contentStartX, contentStartY+1*itemSpacing, 0);
                    g.drawString("比赛越多, 赢得的分数越多", contentStartX, contentStartY+2*itemSpacing, 0);
                    g.drawString("。当你得 1 等奖时, 你会", contentStartX, contentStartY+3*itemSpacing, 0);
                    g.drawString("得到更多的分数。", contentStartX, contentStartY+4*itemSpacing, 0);
                    break;
            }
        }
    }
    /**
     * Slot 64 comes from "helpoption" entry 0 and slot 65 from entry 4. loadHelpImages fills the
     * same two slots from other entries, so the last loader run decides which images appear.
     */
    public void loadHelpOptionImages(Graphics g) {
        images.openDataFile("helpoption");
        images.loadSprite(0, 64);
        images.loadSprite(4, 65);
        images.closeDataFile();
    } 

    /**
     * Paints the whole rectangle white, then a black rectangle inset 1 px on every side, leaving a
     * 1 px white frame. For (0, 23, 176, 18) the black part spans x 1-174 and y 24-39. The colour
     * is left black, so callers set white again before drawing text.
     */
    public void fillFramedRect(Graphics target, int x, int y, int width, int height) {
        target.setColor(0xffffff);
        target.fillRect(x, y, width, height);
        target.setColor(0x000000);
        target.fillRect(x+1, y+1, width-2, height-2);
    }

    /**
     * Only triggers loadMiscImages; nothing is painted.
     */
    public void drawMiscScreen(Graphics g) {
        loadMiscImages();
    }

    /**
     * Fills slot 64 from "misc" entry 0, the same step loadHelpImages starts with.
     */
    public void loadMiscImages() {
        images.openDataFile("misc");
        images.loadSprite(0, 64);
        images.closeDataFile();
    }
    /**
     * The cursor shifts 1 px left on odd ticks and back on even ones, giving a two-frame wobble.
     */
    public void drawSelectIcon(Graphics g, int cursorX, int cursorY, int animationTick) {
        images.drawSprite(64, g, cursorX-(animationTick%2),cursorY);
    }

	
}
