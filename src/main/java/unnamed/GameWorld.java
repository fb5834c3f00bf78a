/*
 * Runs the map-exploration scene: load builds a map in four calls (stages 0 to 3), then
 * keyPressed, keyHeld, update and paint route each frame by menuType, with an open tip
 * (dialogQueue) or talk (talkDialog) taking input first. Static fields outlive a single load:
 * mapId, hero, flight state, saved hero position, the trap and NPC switches, and the parsed chest
 * and fight-type tables. reset saves the hero position when leaving, and restoreHeroPosition puts
 * it back during the next load. A film is prepared by onTaskDone, entered through
 * switchMenuType(3) and left through endFilm, which restores traps, monsters and mode 1. Tips open
 * through showDialog and close through back or confirm; talks open through choose and close
 * through finish.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map-exploration scene. menuType selects the active mode: 1 free walking on the map, 2 map menu
 * (mapMenu), 3 scripted film (filmManager), 4 shop (shopScreen). Key, update and paint handling
 * all switch on it.
 */
public final class GameWorld implements Scene, InputHandler, SelectionListener, Lifecycle {
   public int menuType = 1;
   /**
    * Set by showDialog and cleared by back, choose and onTaskDone. While set, keys go to
    * dialogQueue, and traps pause unless tipPriority is 0 or more.
    */
   public boolean showingTip;
   /**
    * Set by choose and cleared by finish; while set with a talkDialog, keys and painting go to
    * that dialog.
    */
   public boolean talking;
   public MapView mapView;
   public Game game;
   /**
    * A 1-based map number: mapId - 1 indexes npcCache and mapFightTypes, and the static
    * initializer starts it at 5.
    */
   public static int mapId;
   public TreasureChest[] chests;
   public static CharacterSprite hero;
   public Npc[] npcs;
   /**
    * One NPC array per map slot, filled on the first visit to that map and reused after.
    */
   private Npc[][] npcCache;
   public Monster[] monsters;
   private Trap[] traps;
   private StoryAutoAdvance taskDriver;
   private ScreenController filmManager;
   private DialogScene talkDialog;
   /**
    * Counts 0 to 500 and wraps; monsters advance their animation only when it is a multiple of 3.
    */
   private int frameCounter;
   /**
    * Selects one of the three wipe patterns in paintTransition; picked again on every load.
    */
   private int transitionType;
   private int offsetX;
   private int offsetY;
   /**
    * Incremented by update while transitionIn is set; each black tile is inset by this many pixels
    * on each side.
    */
   private int transitionStep;
   /**
    * -1 means no prioritized tip is open; showPrioritizedMessage sets it and back resets it.
    */
   private int tipPriority = -1;
   /**
    * Set when the wipe transition finishes; film mode only advances its film after that.
    */
   private boolean filmReady;
   /**
    * Ensures the background music is started only once per world, after the first transition ends.
    */
   private boolean musicStarted;
   private boolean transitionIn = true;
   public static boolean trapsEnabled;
   public static boolean npcsEnabled;
   /**
    * Remembered so the map-name banner only appears when the name differs from the previous map's.
    */
   private String currentMapName = null;
   private ShopScreen shopScreen = null;
   public static boolean pendingGuideMsg;
   public static boolean guideShown;
   private Image pointImage = null;
   /**
    * Parsed once from boxInfo.txt and shared by all worlds; boxData[i] holds the chest entries of
    * map boxIds[i].
    */
   private static String[][] boxData;
   private static int[] boxIds;

   public MapMenuScreen mapMenu = null;

   public GameWorld(Game game) {
      this.game = game;
   }

   /**
    * Called from load stage 1, after the map view exists and before flight mode is reopened.
    */
   public final void restoreHeroPosition() {
      // A zero savedPosX means nothing was saved, so the hero keeps the position it was created
      // with. The saved values are only filled by reset() while Game.initialized is set.
      if(savedPosX != 0) {
         hero.setPosition(savedPosX, savedPosY);
         hero.selectFrame(savedDirection);
         hero.setState((byte)4);
      }

      // The viewport follows the hero whether or not a saved position was applied.
      Game.viewport.follow(hero);
   }

   public static boolean inFlight;
   public static FightLayer fightLayer;
   public TaskScreen dialogQueue;

   // Loads the map in stages; returns true once the last stage is done.
   public final boolean load(int type) {
      // Each case is one loading stage, called with type 0, 1, 2, 3 in turn. Later stages rely on
      // earlier ones: stage 2 adds sprites to the mapView built in stage 1, and stage 3 reads
      // game.counters for the traps.
      switch(type) {
      case 0:
         this.offsetY = 0;
         this.offsetX = 0;
         // A requested load restores the saved game and sets initialized, so the later reset()
         // keeps the hero's position for restoring instead of clearing it. Otherwise startNewGame
         // sets up a new game, once per run.
         if(Game.loaded) {
            this.game.loadGame(this);
            Game.initialized = true;
            Game.loaded = false;
         } else {
            this.game.startNewGame(this);
         }

         // The hero sprite is rebuilt on every load from the current team leader, so a leader
         // change shows on the next map.
         Role leader = Game.teamData.getLeader();
         hero = new CharacterSprite(this, leader.roleId);
         hero.data = leader;
         // Monsters are created here but only added to the map view in stage 2, once mapView
         // exists.
         this.monsters = Monster.loadNpcs(this, mapId);
         return false;
      case 1:
         this.mapView = MapView.loadMapView(mapId);
         String mapName = BoundsFactory.getMapName(mapId);
         // Two map ids with the same name show no banner when moving between them; the first load
         // always shows one, as currentMapName starts null.
         if(this.currentMapName == null || !this.currentMapName.equals(mapName)) {
            this.currentMapName = mapName;
            this.showPrioritizedMessage(new String[]{this.currentMapName}, (byte)1, 1);
         }

         // The position is restored before openFlightMode, which is given the hero sprite.
         this.restoreHeroPosition();
         if(inFlight) {
            this.openFlightMode();
         }

         // The guide tip appears at most once per flag set: pendingGuideMsg is cleared at once and
         // guideShown records it.
         if(pendingGuideMsg && mapId == 20) {
            pendingGuideMsg = false;
            guideShown = true;
            this.showPrioritizedMessage(new String[]{"温柔提示：仙境的边界处可能会掉落到凡间！"}, (byte)1, 1);
         }

         // Center maps that are smaller than the screen
         if(240 > this.mapView.mapWidth) {
            // For example a map 200 pixels wide gets offsetX (240 - 200) / 2 = 20, leaving 20
            // black pixels on each side; maps at least 240 wide keep 0.
            this.offsetX = (240 - this.mapView.mapWidth) / 2;
         }

         if (320 > this.mapView.mapHeight) {
            this.offsetY = (320 - this.mapView.mapHeight) / 2;
         }

         // Needs mapId to be set, as it indexes the per-map fight type table.
         this.loadMapScript();
         return false;
      case 2:
         MapMenuScreen.resetMenus();
         // The hero is added before monsters and chests.
         this.mapView.addSprite(hero);
         if(this.monsters != null) {
            for(int i = 0; i < this.monsters.length; ++i) {
               this.mapView.addSprite(this.monsters[i]);
            }
         }

         this.loadTreasureBoxes(mapId);
         if(this.chests != null) {
            for(int i = 0; i < this.chests.length; ++i) {
               this.mapView.addSprite(this.chests[i]);
            }
         }

         return false;
      case 3:
         // Uses the per-map cache, so NPCs on a revisited map keep the state they had when left.
         this.npcs = this.loadNpcs(mapId);
         int i;
         if(this.npcs != null) {
            if(this.npcs != null) {
               for(i = 0; i < this.npcs.length; ++i) {
                  this.mapView.addSprite(this.npcs[i]);
               }
            }
         }

         // Traps whose switch flag in game.counters is already 1 start disabled. update re-checks
         // this every frame.
         this.traps = Trap.loadEnemies(this, mapId);
         // Each trap's index field selects its switch flag in game.counters.
         if(this.traps != null) {
            for(i = 0; i < this.traps.length; ++i) {
               if(this.game.counters[this.traps[i].index] == 1) {
                  this.traps[i].setActive(false);
               }

               this.mapView.addSprite(this.traps[i]);
            }
         }

         this.transitionType = GameUtils.randomBelow(3);
         // A new driver is created on each load and checked at once, so a story step tied to this
         // map can start before the first frame.
         this.taskDriver = new StoryAutoAdvance();
         this.taskDriver.screen = this;
         this.taskDriver.tryAutoAdvance();
         // Only this last stage reports completion.
         return true;
      default:
         return true;
      }
   }

   /**
    * NPC arrays are cached per map index (mapId - 1), so NPC state persists across visits to the
    * same map for the life of this world, that is one game. mapId must lie in 1..getMapCount().
    */
   private final Npc[] loadNpcs(int id) {
      if(npcCache == null) {
         npcCache = new Npc[BoundsFactory.getMapCount()][];
      }

      // For example mapId 5 uses slot 4. The point image is loaded once and shared by every NPC
      // array built after it.
      if(npcCache[id - 1] == null) {
         if(this.pointImage == null) {
            this.pointImage = GameUtils.loadImage("/res/map/misc/point.png");
         }

         npcCache[id - 1] = Npc.loadAll(this, this.pointImage, id);
      }

      return npcCache[id - 1];
   }

   public static int cameraX = 0;
   public static int cameraY = 0;
   public static int savedDirection = 0;
   public static int savedPosX = 0;
   public static int savedPosY = 0;
   public Image bottomBar;
   public Image menuWords;
   public int transitionTimer;

   /**
    * Parses boxInfo.txt once: "count" sizes the tables and keys "1" up to the map count each hold
    * a map's chests, split by "|", each chest a comma list of integers. More map keys than "count"
    * would overrun the tables.
    */
   private final void loadTreasureBoxes(int mapid) {
      if(boxData == null) {
         PropertyFile props;
         int boxCount = (props = PropertyFile.open("/res/data/storehouse/boxInfo.txt")).getInt("count");
         TreasureChest.setStoreCount(props.getInt("boxCount"));
         boxIds = new int[boxCount];
         boxData = new String[boxCount][];
         int index = 0;

         // Only maps that have a key take a slot, so a slot index does not equal its map id.
         for(int k = 0; k < BoundsFactory.getMapCount(); ++k) {
            String dataString;
            if((dataString = props.getString(Integer.toString(k + 1))) != null) {
               boxIds[index] = k + 1;
               boxData[index] = GameUtils.splitString(dataString, "|");
               ++index;
            }
         }
      }

      int boxIndex = -1;
      int chestCount = 0;

      // Linear search for this map's slot; chestCount is reused as the loop index and then as the
      // chest index.
      for(; chestCount < boxIds.length; ++chestCount) {
         if(boxIds[chestCount] == mapid) {
            boxIndex = chestCount;
            break;
         }
      }

      if(boxIndex == -1) {
         // Maps without chest data leave chests null, which all chest loops check.
         this.chests = null;
      } else {
         System.out.println(new StringBuffer().append("当前ID:").append(mapid).append("的地图有宝箱:").toString());

         this.chests = new TreasureChest[boxData[boxIndex].length];

         for(chestCount = 0; chestCount < boxData[boxIndex].length; ++chestCount) {
            if(boxData[boxIndex][chestCount] != null) {
               int[] rawBoxData = GameUtils.splitToInts(boxData[boxIndex][chestCount], ",");
               // The first four values are required; a fifth is optional and defaults to 0, so an
               // entry with fewer than four values throws.
               this.chests[chestCount] = TreasureChest.createChest(this, rawBoxData[0], rawBoxData[1], rawBoxData[2], rawBoxData[3], rawBoxData.length > 4 ? rawBoxData[4] : 0);
            }
         }

      }
   }

   /**
    * Callers set inFlight before calling; on the banned maps (20 through 27 and 46) it is cleared
    * again and a tip is shown instead.
    */
   public final void openFlightMode() {
      // Flight is not allowed on these maps
      if(mapId <= 26 && mapId >= 20 || mapId == 27 || mapId == 46) {
         inFlight = false;
         this.showMessage(new String[]{"您已进入禁飞区，暂时无法开启此功能！"}, (byte)1);
      } else {
         // An existing flight layer is reused; closeFlightMode nulls it so the next opening builds
         // a new one.
         if(fightLayer == null) {
            fightLayer = new FightLayer(this, hero);
         }

         fightLayer.enter(this, hero);
         this.mapView.addSprite(fightLayer);
      }
   }

   /**
    * Does nothing unless flying; otherwise removes the layer from the map view and drops it.
    */
   public final void closeFlightMode() {
      if(inFlight) {
         this.mapView.removeSprite(fightLayer);
         fightLayer.exit();
         fightLayer = null;
         inFlight = false;
         System.gc();
      }

   }

   /**
    * Input goes to the open tip first, then the open talk, and only then to the mode selected by
    * menuType.
    */
   public final boolean keyPressed(int key) {
      if (showingTip) {
         return dialogQueue.keyPressed(key);
      } else if (talking && talkDialog != null) {
         return talkDialog.keyPressed(key);
      } else {
         switch (menuType) {
            case 1:
               switch (key) {
                  // Lists every active task of type 0 as "#id$:description" in one tip line, or a
                  // fallback line when there are none.
                  case 8:
                     StringBuffer b = new StringBuffer();
                     Task[] tasks;
                     if((tasks = game.taskLog.getActiveTasks(0)) != null) {
                        for (int i = 0; i < tasks.length; ++i) {
                           b.append("#").append(tasks[i].id).append("$:").append(tasks[i].description);
                        }
                     } else {
                        b.append("当前没有接主线任务！");
                     }
                     this.showMessage(new String[]{b.toString()}, (byte)1);
                     return false;
                  case 1:
                     this.switchMenuType(4, -1, -1);
                     return true;
                  case 10:
                     // Unlike the other menu keys this case breaks instead of returning, so the
                     // key also passes through the sprite handling below after the menu opens.
                     switchMenuType(2, 7, 100);
                     break;
                  case 17:
                     this.switchMenuType(2,-1,-1);
                     return true;
                  case 12:
                     if (Game.flightUnlocked) {
                        if (inFlight) {
                           // While flying, the same key tries to land. collidesAt returning
                           // false closes flight mode.
                           if (!this.mapView.collidesAt(fightLayer, 0)) {
                              this.closeFlightMode();
                           }

                           return false;
                        }

                        // Set before openFlightMode, which clears it again on banned maps.
                        inFlight = true;
                        this.openFlightMode();
                     } else {
                        // The type-6 tip carries answer 4 for the dialog queue to report back.
                        this.showMessage(new String[]{"想避开烦人的小怪吗，想轻松越过各种障碍吗，请开通超时空飞行器。"}, (byte)6);
                        this.dialogQueue.setAnswers(new int[]{4});
                     }
                     return false;
               }

               // While flying the flight layer takes movement keys instead of the hero, and chests
               // are not checked.
               if (inFlight) {
                  if (fightLayer.keyPressed(key)) {
                     return false;
                  }
               } else {
                  if (hero.keyPressed(key)) {
                     return false;
                  }

                  int i;
                  if (this.chests != null) {
                     for(i = 0; i < this.chests.length; ++i) {
                        if (this.chests[i].handleKey(key)) {
                           return true;
                        }
                     }
                  }
               }

               int i;
               if (this.monsters != null) {
                  for(i = 0; i < this.monsters.length; ++i) {
                     if (this.monsters[i] != null && this.monsters[i].active && this.monsters[i].keyPressed(key)) {
                        return true;
                     }
                  }
               }

               // NPCs are activated against whichever sprite is active, the flight layer or the
               // hero; the first one that accepts the key ends the handling.
               if (this.npcs != null) {
                  for(i = 0; i < this.npcs.length; ++i) {
                     if (this.npcs[i] != null && this.npcs[i].visible) {
                        if (inFlight) {
                           if (this.npcs[i].tryActivate(key, fightLayer)) {
                              return true;
                           }
                        } else if (this.npcs[i].tryActivate(key, hero)) {
                           return true;
                        }
                     }
                  }
               }
               break;
            case 2:
               this.mapMenu.handleKey(key);
               break;
            case 3:
               this.filmManager.handleKey(key);
               break;
            case 4:
               this.shopScreen.onKeyPressed(key);
         }

         return false;
      }
   }

   /**
    * Always returns false. In mode 1 held keys move the flight layer or the hero; in mode 2 they
    * go to the map menu.
    */
   public final boolean keyHeld(int v){
      switch (menuType){
         case 1:
            if(inFlight){
               if(fightLayer.keyHeld(v)){
                  return false;
               }
            }
            else if(hero.keyHeld(v)){
               return false;
            }
            break;

         case 2:
            if(mapMenu != null){
               mapMenu.handleKeyRelease(v);
            }
            break;
         default:
            break;
      }
      return false;
   }

   public final void update() {
      int trapIndex;
      if(this.frameCounter >= 500) {
         this.frameCounter = 0;
      } else {
         ++this.frameCounter;
      }

      int i;
      if(this.monsters != null) {
         for(i = 0; i < this.monsters.length; ++i) {
            // With frameCounter running 0 to 500, monster frames advance on 0, 3, 6 and so on,
            // about every third update.
            if(this.frameCounter % 3 == 0) {
               this.monsters[i].nextFrame();
            }
         }
      }

      if(inFlight) {
         if(fightLayer != null) {
            fightLayer.update();
         }
      } else if(hero != null) {
         hero.update();
      }

      if(this.monsters != null) {
         for(i = 0; i < this.monsters.length; ++i) {
            if(this.monsters[i] != null && this.monsters[i].active) {
               this.monsters[i].update();
            }
         }
      }

      if(this.showingTip) {
         this.dialogQueue.update();
      } else if(RewardAction.lastMessages != null) {
         this.showPrioritizedMessage(RewardAction.lastMessages, (byte)1, 1);
         RewardAction.lastMessages = null;
      }

      switch(this.menuType) {
      case 1:
         // During the opening transition the step grows and the story driver waits. After it, a
         // true result from tryAutoAdvance ends this frame's update.
         if(this.transitionIn) {
            ++this.transitionStep;
         } else {
            if(this.taskDriver.tryAutoAdvance()) {
               return;
            }

            if(!this.musicStarted) {
               Game.bgm.play();
               this.musicStarted = true;
            }
         }

         // The first NPC whose touch check returns true ends the frame, so chests and traps skip
         // that frame.
         if(this.npcs != null) {
            for(i = 0; i < this.npcs.length; ++i) {
               if(inFlight) {
                  if(this.npcs[i].handleTouch(fightLayer)) {
                     return;
                  }
               } else if(this.npcs[i].handleTouch(hero)) {
                  return;
               }
            }
         }

         if(this.chests != null) {
            for(i = 0; i < this.chests.length; ++i) {
               if(this.chests[i] != null) {
                  this.chests[i].updateWith(hero);
               }
            }
         }

         int updateTraps;
         // Traps stop while a talk is open, and while a plain tip is shown; a tip opened with a
         // priority of 0 or more keeps them running.
         if(this.traps != null && !this.talking) {
            updateTraps = 1;
            if(this.showingTip) {
               updateTraps = 0;
               if(this.tipPriority >= 0) {
                  updateTraps = 1;
               }
            }

            if(updateTraps != 0) {
               for(trapIndex = 0; trapIndex < this.traps.length; ++trapIndex) {
                  // A switch flag of 1 always wins. Otherwise the global trapsEnabled decides, and
                  // switchMenuType mode 3 and endFilm toggle it.
                  if(this.game.counters[this.traps[trapIndex].index] == 1) {
                     this.traps[trapIndex].setActive(false);
                  } else if(trapsEnabled) {
                     this.traps[trapIndex].setActive(true);
                     this.traps[trapIndex].update();
                  } else {
                     this.traps[trapIndex].setActive(false);
                  }
               }
            }

            // Returns when traps exist and no talk is open, even if the trap pass was skipped.
            return;
         }
         break;
      case 3:
         // In film mode NPCs only animate; they are not touch-checked.
         if(this.npcs != null) {
            for(i = 0; i < this.npcs.length; ++i) {
               this.npcs[i].nextFrame();
            }
         }

         if(this.transitionIn) {
            ++this.transitionStep;
         }

         // The film does not advance until the wipe transition has finished and set filmReady.
         if(this.filmReady) {
            this.filmManager.next();
         }
         break;
      // The shop runs on its own key handling; nothing is updated here for it.
      case 4:
         if(this.shopScreen != null) {
            return;
         }
         break;
      }

   }

   /**
    * The map is painted first in every mode, then the mode's overlay, then an open tip, or else an
    * open talk, on top of everything.
    */
   public final void paint(Graphics g) {
      switch(this.menuType) {
      case 1:
         this.paintMap(g);
         this.paintBottomBar(g, true, true);
         // paintTransition also advances transitionTimer, so the wipe timing runs on paint calls
         // in modes 1 and 3.
         this.paintTransition(g);
         break;
      case 2:
         this.paintMap(g);
         if(this.mapMenu != null) {
            this.mapMenu.paint(g);
         }
         break;
      case 3:
         this.paintMap(g);
         if(this.filmManager != null) {
            this.filmManager.paint(g);
         }

         this.paintTransition(g);
         break;
      case 4:
         this.paintMap(g);
         if(this.shopScreen != null) {
            this.shopScreen.paint(g);
         }
      }

      if(this.showingTip) {
         this.dialogQueue.paint(g);
      } else if(this.talking && this.talkDialog != null) {
         this.talkDialog.paint(g);
      }

   }

   private final void paintMap(Graphics g) {
      // The screen is cleared black first so the borders around a centered small map stay black;
      // the translation is undone after so overlays paint unshifted.
      GameUtils.fillScreen(g, 0);
      g.translate(this.offsetX, this.offsetY);
      this.mapView.paint(g);
      g.translate(-this.offsetX, -this.offsetY);
   }


   public final int getMapWidth() {
      return this.mapView.mapWidth;
   }

   public final int getMapHeight() {
      return this.mapView.mapHeight;
   }

   /**
    * Leaving the map. With Game.initialized set, the hero position is saved for restoreHeroPosition, except in
    * GameCanvasScreen.mapMode 3. Without it, all saved values are zeroed.
    */
   public final void reset() {
      // A film that left the map (auto_boss, go_to_sence) ends before the map reloads.
      if(this.filmManager != null) {
         this.endFilm();
      }

      // Closing the talk and the tip here also re-enables key polling, which the lines below turn
      // off again.
      this.menuType = 1;
      if(this.talking) {
         this.finish();
      }

      if(this.showingTip) {
         this.back();
      }

      if(!Game.initialized) {
         cameraX = 0;
         cameraY = 0;
         savedDirection = 0;
         savedPosX = 0;
         savedPosY = 0;
      } else if(GameCanvasScreen.mapMode != 3) {
         savedPosX = hero.posX;
         savedPosY = hero.posY;
         savedDirection = hero.direction;
      }

      if(this.mapView != null) {
         // The hero is removed explicitly before the view is cleared.
         this.mapView.removeSprite(hero);
         this.mapView.clear();
         this.mapView = null;
      }

      if(this.mapMenu != null) {
         this.mapMenu.close();
      }

      // Input is left disabled here. resetToMainView, finish and back turn it back
      // on.
      GameCanvasScreen.setKeyInputEnabled(false);
      GameCanvasScreen.setKeyPollEnabled(false);
      System.gc();
   }

   public final void returnToMenu() {
      this.game.resetGame();
   }

   public final void showMessage(String[] lines) {
      Dialog dialog;
      (dialog = new Dialog()).texts = lines;
      this.showDialog(dialog);
   }

   /**
    * Answers 7 and 8 buy attack or defense; the price doubles with each purchase: (2 << n) * 100
    * gives 200 for n = 0, 400 for n = 1 and 800 for n = 2.
    */
   public final void confirm() {
      boolean closeTip = true;
      int[] answers;
      if((answers = this.dialogQueue.getAnswers()) != null) {
         switch(answers[0]) {
         case 7:
            // The tip is not closed, because showMessage replaces it with the result message.
            closeTip = false;
            int gold = this.game.inventory.money;
            int cost = (2 << Game.attackUpgrades) * 100;
            if(gold < cost) {
               this.showMessage(new String[]{"抱歉，金钱不足！"});
            } else {
               hero.data.addCurrentStat(5, 100);
               ++Game.attackUpgrades;
               this.showMessage(new String[]{"获得一点攻击力", new StringBuffer().append("失去金钱").append(cost).toString()});
               this.game.inventory.addMoney(-cost);
            }
            break;
         case 8:
            closeTip = false;
            gold = this.game.inventory.money;
            cost = (2 << Game.defenseUpgrades) * 100;
            if(gold < cost) {
               this.showMessage(new String[]{"抱歉，金钱不足！"});
               break;
            }

            ++Game.defenseUpgrades;
            hero.data.addCurrentStat(4, 100);
            this.showMessage(new String[]{"获得一点防御力", new StringBuffer().append("失去金钱").append(cost).toString()});
            this.game.inventory.addMoney(-cost);
         }
      }

      if(closeTip) {
         this.back();
      }

   }

   /**
    * A scene with mapId -1 applies on any map; otherwise only on its own map. A null scene never
    * applies.
    */
   public final boolean onTaskStart(SceneType scene) {
      if(scene == null) {
         return false;
      } else if(scene.mapId != -1) {
         if(mapId != scene.mapId) {
            return false;
         }
      }

      return true;
   }

   /**
    * bounds is read as left, top, right, bottom with strict comparisons: for bounds {10, 20, 100,
    * 200} a sprite at (10, 50) is outside. While flying, the flight layer's position is tested
    * instead of the hero's.
    */
   public final boolean onTaskCheck(SceneType scene) {
      if(scene == null) {
         return false;
      } else if(scene.bounds == null) {
         return true;
      } else {
         if(!inFlight) {
            if(hero.posX > scene.bounds[0] && hero.posX < scene.bounds[2] && hero.posY > scene.bounds[1] && hero.posY < scene.bounds[3]) {
               return true;
            }
         } else if(fightLayer.posX > scene.bounds[0] && fightLayer.posX < scene.bounds[2] && fightLayer.posY > scene.bounds[1] && fightLayer.posY < scene.bounds[3]) {
            return true;
         }

         return false;
      }
   }

   /**
    * A minLevel of 0 means no level limit; otherwise the hero's level must be at least minLevel.
    */
   public final boolean isTaskValid(SceneType scene) {
      if(scene == null) {
         return false;
      } else {
         if(scene.minLevel != 0) {
            if(hero.data.getLevel() < scene.minLevel) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Ends an open talk and turns key polling back on, which choose turned off.
    */
   public final void finish() {
      if(this.talkDialog != null) {
         this.talkDialog.reset();
         this.talkDialog = null;
      }

      this.talking = false;
      hero.setState((byte)4);
      GameCanvasScreen.setKeyPollEnabled(true);
   }

   /**
    * Leaves any menu and turns every input switch back on, which reset left off.
    */
   public final void resetToMainView() {
      if(this.mapMenu != null) {
         this.mapMenu.close();
      }

      this.switchMenuType(1, -1, -1);
      GameCanvasScreen.setAllEnabled(true);
      GameCanvasScreen.setKeyInputEnabled(true);
      GameCanvasScreen.setKeyPollEnabled(true);
      Runtime.getRuntime().gc();
   }

   /**
    * Input is disabled during the switch and enabled again after menuType is set.
    */
   public final void switchMenuType(int mode, int menuId, int menuArg) {
      GameCanvasScreen.setAllEnabled(false);
      int i = 0;
      switch(mode) {
      case 1:
         // Mode 1 only hides NPCs when npcsEnabled is false; it never makes them visible again.
         if(!npcsEnabled && this.npcs != null) {
            for(i = 0; i < this.npcs.length; ++i) {
               this.npcs[i].setVisible(false);
            }
         }
         break;
      case 2:
         if(this.mapMenu == null) {
            this.mapMenu = new MapMenuScreen(this);
         }

         for(; !this.mapMenu.isEnabled(i); ++i) {
            ;
         }

         // A menuArg of 0 or more opens the menu at a position, with menu 7 also getting its flags
         // set; a negative one opens the menu by id alone.
         if(menuArg >= 0) {
            this.mapMenu.openMenuAt(menuId, menuArg, 0);
            if(menuId == 7) {
               this.mapMenu.setFlags(false, true);
            }
            break;
         }

         this.mapMenu.openMenuById(menuId);
         break;
      case 3:
         // Film mode switches off every trap and monster; endFilm switches the monsters back on.
         if(this.traps != null) {
            for(i = 0; i < this.traps.length; ++i) {
               this.traps[i].setActive(false);
            }
         }

         if(this.monsters != null) {
            for(i = 0; i < this.monsters.length; ++i) {
               this.monsters[i].setActive(false);
            }
         }
         break;
      case 4:
         if(this.shopScreen == null) {
            this.shopScreen = new ShopScreen(this);
         }

         // After state is set to 99, handleEvent is called with 0, 1, 2 and so on until it returns
         // true.
         this.shopScreen.state = 99;
         for(; !this.shopScreen.handleEvent(i); ++i) {
            ;
         }
      }

      this.menuType = mode;
      GameCanvasScreen.setAllEnabled(true);
   }

   /**
    * The talk file is built from source and talkId: source 1 with talkId 12 reads
    * "/res/data/filmTalk/talk12.bin", and any other source leaves the directory empty.
    */
   public final void choose(int talkId, int source) {
      this.finish();
      this.talkDialog = new DialogScene(this.game);
      // The new talk reports back through navigate as its navigator.
      this.talkDialog.navigator = this;
      String dir = "";
      switch(source) {
      case 0:
         dir = "/res/data/talk/";
         break;
      case 1:
         dir = "/res/data/filmTalk/";
         break;
      case 2:
         dir = "/res/data/fightTalk/";
      }

      this.talkDialog.begin(ScriptLoader.loadScript(new StringBuffer().append(dir).append("talk").append(talkId).append(".bin").toString()), this.menuType, talkId);
      this.talking = true;
      // A talk replaces any open tip; the tip's queue is reset and dropped.
      if(this.showingTip) {
         System.out.println("is showTip set false");
         this.showingTip = false;
         if(this.dialogQueue != null) {
            this.dialogQueue.reset();
            this.dialogQueue = null;
         }
      }

      GameCanvasScreen.setKeyPollEnabled(false);
   }

   /**
    * Closes the current talk first. Mode 2 is ignored when a menu is already open; other modes not
    * listed do nothing.
    */
   public final void navigate(int mode, int menuId, int menuArg) {
      this.finish();
      switch(mode) {
      case 1:
         this.switchMenuType(mode, -1, -1);
         break;
      case 2:
         if(this.menuType == 2) {
            return;
         }

         // A film that opens a menu (gotoUI, or goUI in its talk) ends before the menu opens.
         if(this.menuType == 3 && this.filmManager != null) {
            this.endFilm();
         }

         this.switchMenuType(mode, menuId, menuArg);
         return;
      case 3:
         this.switchMenuType(mode, -1, -1);
      }

   }

   /**
    * Only prepares the film. menuType switches through switchMenuType(3).
    */
   public final void onTaskDone(SceneType scene) {
      this.filmManager = new ScreenController(this, scene);
      this.showingTip = false;
      this.talking = false;
      System.out.println("init filmManager!");
   }

   public final void endFilm() {
      // Mode 1 is switched to before npcsEnabled is set, so its NPC hiding check sees the value
      // the film left.
      this.switchMenuType(1, -1, -1);
      this.filmManager.close();
      this.filmManager = null;
      // Traps turn back on through update's per-frame check, not here.
      trapsEnabled = true;
      npcsEnabled = true;
      if(this.monsters != null) {
         for(int i = 0; i < this.monsters.length; ++i) {
            this.monsters[i].setActive(true);
         }
      }

      System.gc();
   }

   /**
    * Assumes every entry in monsters is non-null, unlike findSprite, which checks.
    */
   public final Monster findMonster(int id) {
      if(this.monsters == null) {
         return null;
      } else {
         for(int i = 0; i < this.monsters.length; ++i) {
            if(this.monsters[i].getId() == id) {
               return this.monsters[i];
            }
         }

         return null;
      }
   }

   /**
    * Draws nothing while a tip or talk is open. Both images load on first use and are kept. Anchor
    * 36 is Graphics.BOTTOM | Graphics.LEFT, so the bar sits on the bottom edge of the 320-pixel
    * screen.
    */
   private final void paintBottomBar(Graphics g, boolean drawBar, boolean secondary) {
      if(!this.showingTip && !this.talking) {
         g.setClip(0, 0, 240, 320);
         if(this.bottomBar == null) {
            this.bottomBar = GameUtils.loadImage("/res/ui/bottom.png");
         }

         if(this.menuWords == null) {
            this.menuWords = GameUtils.loadImage("/res/ui/menuWords.png");
         }

         if(drawBar) {
            g.drawImage(this.bottomBar, 0, 320, 36);
            // menuWords holds four strips of equal height and one strip is drawn, centered in the
            // bar: for a bar 40 high and a sheet 80 high the strip is 20 high and its top is at
            // 320 - 40 + (40 - 20) / 2 = 290.
            GameUtils.drawFrame(g, this.menuWords, this.bottomBar.getWidth() - this.menuWords.getWidth() >> 1, 320 - this.bottomBar.getHeight() + (-(this.menuWords.getHeight() / 4) + this.bottomBar.getHeight() >> 1), this.menuWords.getWidth(), this.menuWords.getHeight() / 4, 2, 0);
         }

      }
   }

   /**
    * Closes the open tip. Answer 9 moves the hero, or the flight layer while flying, 50 pixels up
    * first.
    */
   public final void back() {
      this.showingTip = false;
      int[] answers = null;
      if(this.dialogQueue != null) {
         answers = this.dialogQueue.getAnswers();
      }

      if(answers != null) {
         switch(answers[0]) {
         case 9:
            if(inFlight) {
               fightLayer.moveTo(fightLayer.posX, fightLayer.posY - 50);
            } else {
               hero.setPosition(hero.posX, hero.posY - 50);
            }
         }
      }

      this.tipPriority = -1;
      if(this.dialogQueue != null) {
         this.dialogQueue.reset();
         this.dialogQueue = null;
      }

      // In film mode closing the tip also ends the film runner's current command, so a film
      // waiting on the tip goes on.
      switch(this.menuType) {
      // In film mode, closing the tip is passed on to the film's runner.
      case 3:
         this.filmManager.runner.endCommand();
      }

      Runtime.getRuntime().gc();
      GameCanvasScreen.setKeyPollEnabled(true);
   }

   public final void showMessage(String[] text, byte type) {
      Dialog dialog;
      (dialog = new Dialog()).texts = text;
      dialog.type = type;
      this.showDialog(dialog);
   }

   /**
    * Here priority also becomes the dialog's phase, so the priority-1 tips used on this map keep
    * key polling enabled in showDialog.
    */
   public final void showPrioritizedMessage(String[] text, byte type, int priority) {
      Dialog dialog;
      (dialog = new Dialog()).texts = text;
      dialog.type = type;
      // A negative priority leaves tipPriority unchanged and the dialog priority at its default.
      if(priority >= 0) {
         this.tipPriority = priority;
         dialog.phase = (byte)priority;
      }

      this.showDialog(dialog);
   }

   // Blacks out the screen for the first frames, then shrinks a grid of black tiles away.
   public final void paintTransition(Graphics g) {
      // For the first nine calls the screen is filled black. Calls 10 to 12 switch transitionIn on
      // again, so the wipe runs even if it finished during the black phase.
      ++this.transitionTimer;
      if(this.transitionTimer < 10) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
      } else {
         if(this.transitionTimer < 13) {
            this.transitionIn = true;
         }

         g.setColor(0);
         int row;
         int col;
         switch(this.transitionType) {
         case 0:
            if(this.transitionIn) {
               // The 21 rows by 16 columns of 16-pixel tiles cover 336 by 256 pixels, more than
               // the 240 by 320 screen. With transitionStep 3 each tile is drawn 10 pixels wide at
               // an inset of 3, leaving 6-pixel gaps.
               for(row = 20; row >= 0; --row) {
                  for(col = 15; col >= 0; --col) {
                     g.fillRect(col * 16 + this.transitionStep, row * 16 + this.transitionStep, 16 - (this.transitionStep << 1), 16 - (this.transitionStep << 1));
                  }
               }

               // At step 8 the tiles reach zero size, so the wipe ends: the step resets,
               // transitionIn clears and the film may start.
               if(this.transitionStep << 1 >= 16) {
                  this.transitionStep = 0;
                  this.transitionIn = false;
                  this.filmReady = true;
               }
            }
            break;
         case 1:
            if(this.transitionIn) {
               for(row = 20; row >= 0; --row) {
                  for(col = 15; col >= 0; --col) {
                     // Vertical strips that narrow by 2 * transitionStep each time.
                     g.fillRect(col * 16 + this.transitionStep, row * 16, 16 - (this.transitionStep << 1), 320);
                  }
               }

               if(this.transitionStep << 1 >= 16) {
                  this.transitionStep = 0;
                  this.transitionIn = false;
                  this.filmReady = true;
               }
            }
            break;
         case 2:
            if(this.transitionIn) {
               for(row = 20; row >= 0; --row) {
                  for(col = 15; col >= 0; --col) {
                     // Horizontal strips that thin by 2 * transitionStep each time.
                     g.fillRect(col * 16, row * 16 + this.transitionStep, 240, 16 - (this.transitionStep << 1));
                  }
               }

               if(this.transitionStep << 1 >= 16) {
                  this.transitionStep = 0;
                  this.transitionIn = false;
                  this.filmReady = true;
               }
            }
         }
      }

   }

   private static int[] mapFightTypes = null;
   /**
    * Indexed by a map's fight type from mapinfo.txt; type 0 has no path and is skipped by
    * loadMapScript.
    */
   private String[] fightMapPaths = new String[]{"", "/res/fight/data/fightLawn", "/res/fight/data/fightCity", "/res/fight/data/fightXian"};

   public final void loadMapScript() {
      int fightType;
      // Reads keys "f1" up to the map count from mapinfo.txt once and keeps them for all worlds.
      if(mapFightTypes == null) {
         mapFightTypes = new int[BoundsFactory.getMapCount()];
         PropertyFile props = PropertyFile.open("/res/data/mapinfo.txt");

         for(int i = 0; i < mapFightTypes.length; ++i) {
            mapFightTypes[i] = props.getInt(new StringBuffer().append("f").append(i + 1).toString());
         }
      }

      // A fight type of 0 leaves the fight sprite prefix as it was; types 1 to 3 pick a path, and
      // any higher value would index past fightMapPaths.
      if((fightType = mapFightTypes[mapId - 1]) == 0) {
         return;
      }

      FightScreen.setSpritePrefix(this.fightMapPaths[fightType]);
   }

   /**
    * Returns null in menu mode. An id equal to the hero's rank, or 1000, returns the hero. In film
    * mode the film runner's sprites are searched, each element cast to Monster; otherwise the
    * first visible monster with that id is returned.
    */
   public final ActorSprite findSprite(int id) {
      if(this.menuType == 2) {
         return null;
      } else if(hero.getRank() != id && id != 1000) {
         int i;
         switch(this.menuType) {
         case 3:
            if(this.filmManager == null) {
               return null;
            }

            Vector sprites = this.filmManager.runner.sprites;

            for(i = 0; i < sprites.size(); ++i) {
               if(((Monster)sprites.elementAt(i)).getId() == id) {
                  return (Monster)sprites.elementAt(i);
               }
            }

            return null;
         default:
            if(this.monsters != null) {
               for(i = 0; i < this.monsters.length; ++i) {
                  if(this.monsters[i] != null && this.monsters[i].isVisible() && this.monsters[i].getId() == id) {
                     return this.monsters[i];
                  }
               }
            }

            return null;
         }
      } else {
         return hero;
      }
   }

   /**
    * Each call builds a new queue and replaces any previous one without resetting it. Key polling
    * is turned off unless the dialog's phase is 1.
    */
   public final void showDialog(Dialog dialog) {
      this.dialogQueue = new TaskScreen();
      this.dialogQueue.loadDialog(dialog);
      this.dialogQueue.controller = this;
      this.showingTip = true;
      if(dialog.phase != 1) {
         GameCanvasScreen.setKeyPollEnabled(false);
      }

   }

   static {
      // Map 5 is the map used when nothing has changed mapId before the first load.
      mapId = 5;
      inFlight = false;
      trapsEnabled = true;
      npcsEnabled = true;
      pendingGuideMsg = false;
      guideShown = false;
      boxData = null;
      boxIds = null;
   }
}
