package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Controls game logic and rendering for the main gameplay state.
 *
 * Implements card selection, activation, and state transitions between
 * viewMode, gamePhase, and interaction behavior.
 */
public final class GameEngine {
    
    //Colors...
    public static int pulseMaxColor = 0xFFFFFF;
    public static int pulseMinColor = 0xCCCCFF;
    public static int selectedColor = 0xFFCCCC;
    public static int emptyColor = 0xFFFFFF;
    public static int pulseColorStep = 0x050500;
    
    //Wiggleing effect of cursors...
    public static int arrowInset = 1;
    public static int wobbleSpeed = 50;
    public static int wobbleLimit = 500;
    
    
    //Card color what is updated...
    private static int pulseColor;
    
    //Card color delta what is updated ...
    private static int pulseStep;
    
    //Card animation what is updated...
    private static int wobbleOffset = 0;
    
    //wobbleAnimation delta => wobbleOffset
    private static int wobbleStep;
    
    public static Card currentCard = null;
    private static int previousCard = 0;
    private static int viewMode = 0;
    public static int selectedIndex = 0; //Selected index
    /**
     * Indexed as [entry][line][code]. render and skipDashEntry read the entry at selectedIndex.
     */
    private static int[][][] cardText = null; //Text lines to show...
    private static boolean movingCard = false;
    private static boolean pendingSelect = false;
    private static boolean shotHit = false;
    public static int gamePhase = -1; //Game phase...
    public static boolean waitingForHit = false;
    private static int nextCard = -1;
    private static int panelHeight = 0; //Card panel height
    private static int currentBackground = -1;
    /**
     * Stays -1 until the first type 65 card after a reset is reached. Only then are lockedCard and
     * lockedValue captured.
     */
    public static int lockedCard = -1; //Checkpoint card
    public static int lockedValue = -1;
    public static boolean stopRequested = false; //Set to stop the game loop
    public static int currentValue; //Current value
    public static boolean showMarkers = false; //Draw markers on the background
    public static int cardMargin = 0; //Space around cards
    public static int cardOffsetY = -1; //Card Y offset
    public static int cardSpacing = 5; //Y spacing below card
    
    /**
     * Initializes all variables for new match
     */
    public static void resetGame(boolean reset) {
        
        //Reset pulseAnimation...
        pulseColor = pulseMaxColor;
        pulseStep = pulseColorStep;
        
        //Reset wobbleAnimation...
        wobbleOffset = 0;
        wobbleStep = wobbleSpeed;
        
        //Reset
        GameCanvas.checkpointSaved = false;
        lockedCard = -1;
        lockedValue = -1;
        currentBackground = -1;
        
        //Reset state of type 86 cards...
        for (int i = 0; i < CardDeck.size(); i++) {
            Card card = CardDeck.get(i);
            if (card.type == 86)
                CardDeck.setState(i, 0);
        }
        
        GameCanvas.canvas.sendEvent(4, 10);
        
        // A full reset leaves currentCard null, which processTurn treats as the start and fills
        // with CardDeck.first().
        if (reset) {
            currentCard = null;
            viewMode = -1;
            currentBackground = 0;
            
            //Reset card states...
            CardDeck.resetStates();
        }
        
        //Fetch first card...
        advanceTurn();
        
        GameCanvas.canvas.switchTo(6);
    }
    
    /**
     * Prepares the runtime state for a new match session.
     *
     * Builds a start card that links to the given card and primes the
     * first card interaction.
     */
    public static void startLevel(int firstCard) {
        // links[0] of the start card is the first card, followed while selectedIndex is 0.
        currentCard = new Card(0, 0, 73, 1, 1);
        currentCard.links[0] = firstCard;
        // -1 differs from every background code, so the next loadBackground with a real code
        // reloads the image.
        currentBackground = -1;
        resetGame(false);
    }
    
    /**
     * Draws all visible game elements for the current frame.
     *
     * Renders the screen buffer, the option panel and the current hint.
     */
    public static void render(Graphics g) {
        ShotScene.update();
        
        g.drawImage(GameCanvas.screenBuffer, 0, 0, 20);
        
        if (cardText != null) {
            // For example, 3 lines, lineHeight 12, cardMargin 2 and cardSpacing 5 give 3 * 14 + 5
            // + 4 = 51 pixels.
            panelHeight = cardText[selectedIndex].length * (Fonts.textFont.lineHeight + cardMargin) + cardSpacing + 2 * cardMargin; //Card panel height
        } else {
            panelHeight = 0;
        }
        
        // The panel sits on the bottom edge. With no text, panelHeight is 0 and panelTop is the
        // screen height.
        int panelTop = GameCanvas.canvas.getHeight() - panelHeight; //Top of panel
        
        //Playing card moves up/down...
        if (movingCard && Hints.current < 0) {
            ShotScene.draw(g);
        }
        
        //Show graphics...
        if (gamePhase != 2 && gamePhase != 3 && viewMode != 0) {

            //Add buttons...
            boolean hasChoice = false;
            // && binds before ||. Arrows appear for types 68, 67, 74 and 86 with more than one
            // option, or in phase 1 with more than three. The next check removes them again for 74
            // and 86.
            if (viewMode == 1 && (currentCard.type == 68 || currentCard.type == 67 || currentCard.type == 74 || currentCard.type == 86) && currentCard.optionCount > 1
                    || (viewMode == 1 && gamePhase == 1 && currentCard.optionCount > 3))
                hasChoice = true;
            if (viewMode == 1 && (currentCard.type == 74 || currentCard.type == 86))
                hasChoice = false;
            
            //Get color of text
            if (viewMode == 1) {
                // icons holds the option icons first, then the result icons at offset optionCount.
                // A negative icon means none.
                if (currentCard.icons[selectedIndex] >= 0) {
                    // The source x is the strip height times the icon index. For example, a
                    // 16-pixel strip and icon 3 start at x 48.
                    Util.drawRegion(g, GameCanvas.iconStrip, 5, panelTop - 1 - GameCanvas.iconStrip.getHeight(), GameCanvas.iconStrip.getHeight(), GameCanvas.iconStrip.getHeight(), GameCanvas.iconStrip.getHeight() * currentCard.icons[selectedIndex], 0);
                }
                if (hasChoice) {
                    g.setColor(pulseColor); //Card has multiple choices...
                } else {
                    if (currentCard.icons[selectedIndex] >= 0)
                        g.setColor(pulseMinColor); //Card has single
                    else
                        g.setColor(emptyColor); //Empty card
                }
            } else if (viewMode == 2) {
                if (currentCard.icons[selectedIndex + currentCard.optionCount] >= 0)
                    Util.drawRegion(g, GameCanvas.iconStrip, 5, panelTop - 1 - GameCanvas.iconStrip.getHeight(), GameCanvas.iconStrip.getHeight(), GameCanvas.iconStrip.getHeight(),
                            GameCanvas.iconStrip.getHeight() * currentCard.icons[selectedIndex + currentCard.optionCount], 0); //Result icon...
            }

            switch (currentCard.icons[selectedIndex + (viewMode == 2 ? currentCard.optionCount : 0)]) {
                case 0:
                    if (hasChoice) {
                        g.setColor(pulseColor);
                        break;
                    } else {
                        g.setColor(pulseMinColor); //No color, then set unspecified color...
                        break;
                    }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    g.setColor(selectedColor);
                    break;
                default:
                    g.setColor(emptyColor); //Empty color...
                    break;
            }
            
            g.setColor(Layout.panelFill);
            g.fillRoundRect(
                    0,
                    panelTop - 1,
                    GameCanvas.canvas.getWidth() - 1,
                    panelHeight,
                    12, 12); //Card...
            g.setColor(Layout.panelBorder);
            g.drawRoundRect(
                    0,
                    panelTop - 1,
                    GameCanvas.canvas.getWidth() - 1,
                    panelHeight,
                    12, 12);

            g.setColor(Layout.panelBorder);
            
            if (cardText != null) {
                // Text is centred between panelTop and the screen bottom, shifted by cardOffsetY /
                // 2. For example, (220 + 169 - 1) / 2 = 194.
                Util.drawText(g, cardText[selectedIndex], GameCanvas.canvas.getWidth() / 2, (GameCanvas.canvas.getHeight() + panelTop + cardOffsetY) / 2,
                        Fonts.textFont, true, cardMargin); //Draw card...
            }
            
            if (hasChoice) {
                // wobbleOffset is in hundredths of a pixel, so the defaults move both arrows
                // inward by 0 to 5 pixels. Each arrow is half of arrowImage's width and height:
                // the left one from source x 0, the right one from x width / 2.
                Util.drawRegion(g, GameCanvas.arrowImage, arrowInset + wobbleOffset / 100 + 1, (GameCanvas.canvas.getHeight() + panelTop)
                        / 2 - GameCanvas.arrowImage.getHeight()/4 - 1,
                        GameCanvas.arrowImage.getWidth() / 2, GameCanvas.arrowImage.getHeight() / 2, 0, 0); //Left arrow
                Util.drawRegion(g, GameCanvas.arrowImage, GameCanvas.canvas.getWidth() - arrowInset - GameCanvas.arrowImage.getWidth() / 2 - wobbleOffset / 100, (GameCanvas.canvas.getHeight() + panelTop)
                        / 2 - GameCanvas.arrowImage.getHeight()/4 - 1,
                        GameCanvas.arrowImage.getWidth() / 2, GameCanvas.arrowImage.getHeight() / 2, GameCanvas.arrowImage.getWidth() / 2, 0); //Right arrow
            }
        }
        
        Hints.draw(g, Hints.current);
    }
    
    /**
     * Handles key input during gameplay.
     *
     * Resolves movement, selection, and action triggers, then updates
     * card states and redraws the screen.
     */
    public static void onKey(int keyCode) throws InterruptedException {
        // While hint 3 is up, any key only closes it and restarts the shot scene at position
        // -range - 1.
        if (Hints.current == 3) {
            //Close hint 3 and restart the shot view...
            ShotScene.position = -ShotScene.range - 1;
            Hints.current = -1;
            
            loadBackground(currentCard.background, true);
            ShotScene.active = true;
            return;
        }
        
        // Any other key dismisses the current hint before acting.
        Hints.current = -1;
        
        //Menu key...
        if (keyCode == GameCanvas.menuKey || keyCode == -GameCanvas.menuKey) {
            Controller.pause(true);
            return;
        } else if (GameCanvas.canvas.getGameAction(keyCode) == 8) { //Fire
            advanceTurn();
            return;
        }

        //Number of options that can be scrolled
        int scrollCount = -1;
        if ((currentCard.type == 68 || currentCard.type == 67) && viewMode == 1) {
            scrollCount = currentCard.optionCount;
        }
        if (currentCard.type == 65 && gamePhase == 1 && viewMode == 1) {
            // In phase 1 the last two entries are not scrollable. The shot phases select them
            // afterwards.
            scrollCount = currentCard.optionCount - 2;
        }
        
        //Select card...
        if (scrollCount > 0) {
            switch (GameCanvas.canvas.getGameAction(keyCode)) {
                //Left
                case 2:
                    //Change selection...
                    selectedIndex = Util.wrap(--selectedIndex, scrollCount);
                    //Return if the entry was skipped...
                    if (skipDashEntry())
                        return;
                    
                    GameCanvas.canvas.repaint();
                    return;
                //Right
                case 5:
                    //Change selection...
                    selectedIndex = Util.wrap(++selectedIndex, scrollCount);
                    //Return if the entry was skipped...
                    if (skipDashEntry())
                        return;
                    
                    GameCanvas.canvas.repaint();
                    return;
            }
        }
        
        // Type 65 cards take no further keys.
        if (currentCard.type == 65)
            return;
        
        if (keyCode == 1 || keyCode == 6 || keyCode == 2 || keyCode == 5) {
            return;
        }
        
        if (viewMode != 1 || currentCard.optionText.length <= 1) {
            Hints.shown[1] = false;
            Hints.show(1);
            GameCanvas.canvas.repaint();
        }
    }
    
    /**
     * Resets gameplay controller state and requests the game loop to stop.
     *
     * Clears transient runtime flags and sets the stop flag of the
     * game processing loop.
     */
    public static void clearState() {
        // runLoop exits at its next check and clears this flag itself.
        stopRequested = true;
        currentCard = null;
        currentBackground = -1; //Current background image
        movingCard = false;
        viewMode = -1;
        gamePhase = -1;
        nextCard = -1;
        selectedIndex = 0;
        showMarkers = false;
        waitingForHit = false;
    }
    
    private static void advanceTurn() {
        //Handle turn selection...
        try {
            processTurn();
        } catch (InterruptedException ex) {
            // An interrupt during processTurn's sleeps is only printed. The turn keeps whatever
            // state was already set.
            ex.printStackTrace();
        }
        
        // Type 69 cards showing their result skip the "(-)" check.
        if (currentCard.type == 69 && viewMode != 1)
            return;
        
        //Skip a "(-)" entry if one is selected
        skipDashEntry();
    }
    
    /**
     * Skips the selected entry when its text starts with the "(-)" marker.
     *
     * Advances the turn in that case and reports whether it did so.
     */
    private static boolean skipDashEntry() {
        // Shot phases and cards without text have nothing to skip.
        if (cardText == null || gamePhase == 2 || gamePhase == 3) {
            return false;
        }
        
        // Compares the first code of the selected entry with the first code of the encoded marker.
        // Consecutive marked entries are passed through the recursion with advanceTurn.
        int code = cardText[selectedIndex][0][0];
        if (code == Fonts.symbolFont.encode("(-)")[0]) {
			advanceTurn();
            return true;
        }
        
        return false;
    }

    
    /**
     * Executes turn logic for current gameplay turn.
     *
     * Advances the card flow by one step, including the shot phases
     * of type 65 cards.
     */
    private static void processTurn() throws InterruptedException {
        // Fire is ignored in phases 2 and 3 while the shot scene is stopped, for example while
        // hint 3 is showing.
        if ((gamePhase == 2 || gamePhase == 3) && !ShotScene.active)
            return; //Shot scene is not active...
        
        //Show the result text...
        if (viewMode == 1 && gamePhase != 5 && currentCard.type != 69) {
            viewMode = 2;
            cardText = currentCard.resultText;
            GameCanvas.canvas.repaint();
            return;
        }
        
        //Moving phase...
        if (movingCard) {
            if (gamePhase == 1) { //Move phase...
                //Set sub form...
                gamePhase = 5;
                viewMode = 1;
                cardText = currentCard.optionText;
                // Links come in pairs per option i: links[2i+1] is the marker value and
                // links[2i+2] the card after a hit. For example, option 1 uses links[3] and
                // links[4]. The stored state is i + 1.
                currentValue = currentCard.links[2 * selectedIndex + 1];
                
                //Set card as played...
                CardDeck.setState(currentCard.id, selectedIndex + 1);
                
                //Evaluate next fase
                nextCard = 2 * selectedIndex + 2;
                
                //Select firs option...
                selectedIndex = cardText.length - 2;
                
                // Forced so the markers of the new currentValue are drawn.
                loadBackground(currentCard.background, true);
                GameCanvas.canvas.repaint();
                return;
            } else if (gamePhase == 5) {
                //Set sub form...
                gamePhase = 2;

                ShotScene.active = true;

                // Hint 3 is shown once. The scene stays stopped until a key closes the hint.
                if (!Hints.shown[3]) {
                    Hints.show(3);
                    Hints.shown[3] = true;
                    ShotScene.active = false;
                }
                
                viewMode = 2;
                cardText = currentCard.resultText;
                
                loadBackground(currentCard.background, true);
                GameCanvas.canvas.repaint();
                return;
            } else if (gamePhase == 2) { //Shoot phase..
                ShotScene.active = false;
                GameCanvas.canvas.repaint();
                // serviceRepaints flushes the stopped frame before the pause.
                GameCanvas.canvas.serviceRepaints();
                
                //Wait some time...
                viewMode = 2;
                Thread.sleep(700);
                
                gamePhase = 3;
                // Phase 3 starts from where the player stopped in phase 2.
                ShotScene.startPosition = ShotScene.position;
                
                loadBackground(currentCard.background, false);
                
                ShotScene.active = true;
                return;
            } else if (gamePhase == 3) {
                ShotScene.active = false;
                GameCanvas.canvas.repaint();
                GameCanvas.canvas.serviceRepaints();
                Thread.sleep(350);
                
                //Play the shutter sound...
                SoundManager.playShutter();
                
                // The outcome is kept until the phase 4 fire picks the next card. waitingForHit is
                // true only after a miss.
                if (ShotScene.isHit()) {
                    shotHit = true;
                    waitingForHit = false;
                } else {
                    shotHit = false;
                    waitingForHit = true;
                }
                
                //Back to view mode
                gamePhase = 4;
                viewMode = 2;
                // Result entry optionCount - 2 is shown after every shot, hit or miss.
                selectedIndex = currentCard.optionCount - 2;
                cardText = currentCard.resultText;
                
                loadBackground(currentCard.background, true);

                GameCanvas.canvas.repaint();
                return;
            } else if (gamePhase == 4) { //End turn
                //Set result screen...
                if (shotHit) {
                    // On a hit the card stays and shows option optionCount - 1. nextCard keeps its
                    // phase 1 value, so a later fire follows links[2i+2].
                    selectedIndex = currentCard.optionCount - 1;
                    viewMode = 1;
                    cardText = currentCard.optionText;
                    
                    movingCard = false;
                    
                    GameCanvas.checkpointSaved = false;
                    GameCanvas.canvas.repaint();
                    return;
                }
                
                //Reset variables...
                movingCard = false;
                if (shotHit)
                    gamePhase = -1;
                // On a miss nextCard is cleared and selectedIndex is 0, so the flow below follows
                // links[0].
                nextCard = -1;
                GameCanvas.checkpointSaved = false;
                selectedIndex = 0;
                viewMode = 1;
            }
        }
        
        //Must choose card
        if (currentCard == null) {
            // Reached after a full reset or clearState. Play starts at CardDeck.first().
            currentCard = CardDeck.first();
            viewMode = 1;
            waitingForHit = false;
            
        } else if (!movingCard) {
            if (currentCard.type == 69) {
                cardText = currentCard.resultText;
                viewMode = 2;
                GameCanvas.canvas.sendEvent(4, 89);
                return;
            }
            
            //Check next phase...
            if (currentCard.type == 74) {
                // Type 74 branches on the stored choice of card links[0]. State 0 (no choice yet)
                // goes to links[1], and option 0 (state 1) goes to links[2].
                nextCard = CardDeck.getState(currentCard.links[0]) + 1;
            }
            
            if (nextCard > 0) {
                selectCard(currentCard.links[nextCard]);
                nextCard = -1;
                
                // Moving to a card that is not type 65 ends the phase cycle.
                if (currentCard.type != 65 && gamePhase == 4)
                    gamePhase = -1;
                
            } else {
                if (!movingCard && currentCard.type != 65 && gamePhase == 4)
                    gamePhase = -1;
                
                // Otherwise follow the link of the selected option.
                selectCard(currentCard.links[selectedIndex]);
            }
            
            // Set when link 999 returned to the previous card.
            if (pendingSelect) {
                pendingSelect = false;
                
                if (currentCard.type == 65) {
                    movingCard = true;
                    viewMode = 2;
                    gamePhase = 1;
                    
                    // A type 65 card resumes with its stored option and goes straight to phase 5
                    // through the recursive advanceTurn.
                    if (CardDeck.getState(currentCard.id) > 0)
                        selectedIndex = CardDeck.getState(currentCard.id) - 1;
                    
                    advanceTurn();
                    return;
                    
                } else {
                    // Re-follows the previous card's selected link without recording state or
                    // updating previousCard.
                    currentCard = CardDeck.get(currentCard.links[selectedIndex]);
                }
            }
        }
        
        if (!movingCard) {
            viewMode = 1;
            if (currentCard.type != 74 && currentCard.type != 86) {
                // Hint 2 shows once, on the first card with more than one option. Otherwise hint 0
                // shows, also once.
                if (!Hints.shown[2] && currentCard.optionText.length > 1) {
                    Hints.show(2);
                    Hints.shown[2] = true;
                } else if (!Hints.shown[0]) {
                    Hints.show(0);
                    Hints.shown[0] = true;
                }
            }
            if (currentCard.type == 65) {
                movingCard = true;
                gamePhase = 1;
                viewMode = 1;
                showMarkers = true;
                // Only the first type 65 card after a reset becomes the checkpoint, with the value
                // current on arrival.
                if (lockedCard < 0) {
                    lockedCard = currentCard.id;
                    lockedValue = currentValue;
                    GameCanvas.checkpointSaved = false;
                }
            }
            if (currentCard.type == 74) {
               // Stored state 0 selects entry 0. Option 0 (state 1) selects entry 1.
               selectedIndex = CardDeck.getState(currentCard.links[0]); //Select stored option...
            } else if (currentCard.type == 86) {
                selectedIndex = CardDeck.getState(currentCard.id);
                // The card's own state is option + 1 and can reach optionCount, so it is clamped
                // to the last entry.
                if (selectedIndex >= currentCard.optionCount)
                    selectedIndex = currentCard.optionCount - 1;
                
            } else {
                selectedIndex = 0; //Reset selection
            }
            
            if (currentCard.type == 67) {
                // links[optionCount] holds the marker value of a type 67 card.
                currentValue = currentCard.links[currentCard.optionCount];
                showMarkers = true;
                loadBackground(currentCard.background, true);
            }
        }
        
        cardText = currentCard.optionText;
        
        // Redraws only if the background changed. The forced loads above have already drawn.
        loadBackground(currentCard.background, false);

        GameCanvas.canvas.repaint();
    }
    
    private static void selectCard(int card) {
        if (currentCard.type != 65) {
            // State is option + 1, and 0 means no choice yet. Type 65 stores its own state in
            // phase 1.
            CardDeck.setState(currentCard.id, selectedIndex + 1); //Selected...
        }
        
        //Go back to the previous card
        if (card == 999) {
            card = previousCard;
            pendingSelect = true;
        }
        
        previousCard = currentCard.id;
        currentCard = CardDeck.get(card);
        
        // Markers stay only while the background stays the same.
        if (currentCard.background != currentBackground)
            showMarkers = false;
    }
    
    /**
     * Runs the core game processing loop.
     *
     * Continuously updates active systems until stop condition is met.
     */
    public static void runLoop() throws InterruptedException {
        System.out.println("OP_GAME started");
        
        stopRequested = false;
        // Phases 2 and 3 hand each iteration to ShotScene.step. Otherwise tickAnimation paces the
        // loop.
        while (!stopRequested) {
            if (gamePhase == 2 || gamePhase == 3) {
                ShotScene.step();
            } else {
				tickAnimation();
            }
        }
        
        stopRequested = false;
        System.out.println("    OP_GAME stopped");
    }
    
    /**
     * Advances animation parameters by one frame.
     *
     * Updates the pulsing text color and the arrow wobble.
     */
    private static void tickAnimation() throws InterruptedException {
        //Set new color
        if (viewMode == 1) {
            // The step changes red and green together. For example, from 0xFFFFFF it takes 11
            // steps of 0x050500 to reach 0xCCCCFF, the last one clamped.
            pulseColor += pulseStep;
            
            //Check limiter
            if (pulseColor <= pulseMinColor) {
                pulseColor = pulseMinColor;
                pulseStep = -pulseStep;
            }
            if (pulseColor >= pulseMaxColor) {
                pulseColor = pulseMaxColor;
                pulseStep = -pulseStep;
            }
            
            //Update cursor
            wobbleOffset += wobbleStep;
            
            //Check limiter
            if (wobbleOffset < 0) {
                // With the defaults the offset swings from 0 to 500 in 10 frames each way.
                wobbleOffset = 0;
                wobbleStep = -wobbleStep;
            }
            if (wobbleOffset > wobbleLimit) {
                wobbleOffset = wobbleLimit;
                wobbleStep = -wobbleStep;
            }
            
            GameCanvas.canvas.repaint();
        } else if (gamePhase == 2) {
			return;
        } else if (gamePhase == 3) {
			return;
        }
        
        Thread.sleep(Controller.frameDelay);
    }
    
    /**
     * Loads the given background if needed and redraws the screen buffer.
     *
     * Draws current background layer, the collected markers and the overlay.
     */
    private static void loadBackground(int nextBackground, boolean forceLoad) {
        // Only a mutable image yields a Graphics, so a missing or immutable buffer is replaced by
        // a blank canvas-sized one.
        if (GameCanvas.screenBuffer == null || !GameCanvas.screenBuffer.isMutable())
            GameCanvas.screenBuffer = Image.createImage(GameCanvas.canvas.getWidth(), GameCanvas.canvas.getHeight());

        //Keep current background...
        if (nextBackground == 64)
            nextBackground = currentBackground;
        
        // A code of 64 has already been turned into the current background just above.
        if (currentBackground != nextBackground) {
            // Drop the old image and collect before loading, so both are not held at once.
            GameCanvas.backgroundImage = null;
            forceLoad = true;
            System.gc();
            // The code is the file name as a character. For example, 65 loads "/A.png".
            GameCanvas.backgroundImage = Util.loadImage("/" + (char)nextBackground + ".png");
            currentBackground = currentCard.background;
        }
        
        // Nothing is drawn unless forceLoad is set or the background changed.
        Graphics g = GameCanvas.screenBuffer.getGraphics();
        
        if (forceLoad) {
            //Letter backgrounds get the backdrop first...
            if (currentBackground >= 'A' && currentBackground <= 'Y') {
                // Backgrounds 'A' to 'Y' are drawn over the backdrop image.
                g.drawImage(GameCanvas.backdropImage, 0, 0, 20);
            }
            
            g.drawImage(GameCanvas.backgroundImage, 0, 0, 0);

            // Markers show in every shot phase, or whenever showMarkers is set.
            if (gamePhase == 4 || gamePhase == 2 || gamePhase == 3 || gamePhase == 1 || gamePhase == 5 || showMarkers) {
                //Draw markers set in the current value
                for (int i = 0; i < Layout.markerX.length; i++) {
                    // Bit i of currentValue, through Util.bitMasks[i], turns marker i on.
                    if ((currentValue & Util.bitMasks[i]) > 0) {
                        g.drawImage(GameCanvas.markerImages[i], Layout.markerX[i],
                                Layout.markerY[i], 0);
                    }
                }
            }

            if (movingCard && (gamePhase == 2 || gamePhase == 3) && GameCanvas.overlayImage != null && Hints.current < 0) {
                // Anchor 3 is HCENTER | VCENTER. The overlay is left out while a hint is up.
                g.drawImage(GameCanvas.overlayImage, GameCanvas.canvas.getWidth() / 2, GameCanvas.canvas.getHeight() / 2, 3); //Draw overlay centered
            }

        }
    }
}
