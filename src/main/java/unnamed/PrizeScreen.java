/*
 * Shows four spending-tier rewards as a list, a detail page for the selected tier and a message
 * box after claiming. Each tier's claim state lives in Game.rewardStates: 0 not reached, 1
 * claimable, 2 claimed, and load moves a tier from 0 to 1 once Game.progress meets canClaim's
 * threshold. keyPressed drives a two-state machine (list and detail) and paint draws whichever is
 * current. While a dialog is open, keys and painting also go to the TaskScreen built by
 * showDialog. Claiming adds money and items to the game inventory, then saves game slot 0 and the
 * settings.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PrizeScreen implements Scene, InputHandler {
    
    
    
    
    private Game game;
    
     
    /**
     * 0 shows the tier list, 1 the detail page of selected.
     */
    private int state=0;
    
    private String [] prizeNames=null;
    
    private String [] descriptions ;

    
    private int selected;

    
    private TaskScreen dialog;
    
    private boolean dialogOpen;
    
    /**
     * Money granted per tier, parallel to prizeNames.
     */
    private int [] prices=null;
     
    private int [] lineColors=null;
    
    /**
     * Per tier, item triples whose third value is a count; claimReward passes all three to addItem
     * in order, and buildDescription passes the first two to findItem swapped.
     */
    private int [][][] rewards=null;
    
    /**
     * Pixel offset into the detail text, changed in steps of GameUtils.lineHeight.
     */
    public int scrollOffset;
    
    /**
     * Set on each detail paint from drawTextLines; 0 or less turns off scrolling and arrows.
     */
    public int contentHeight=0;
    
    public int viewHeight;
    
    /**
     * Counts detail paints; the arrow frames flip every 5 ticks.
     */
    public int animTick;
    
    public Image arrowImage;
    
    private Image orImage=null;
    
    /**
     * Top-left of the list, set by setOrigin.
     */
    private int originX =0;
    
    private int originY =0;
    
    
    
    public PrizeScreen(Game game) {
        this.game=game;
        load(0);
     }
    

    /**
     * The option argument is unused; prizeNames, prices and rewards are parallel arrays indexed by
     * tier. States only rise from 0 to 1 here, so claimed tiers stay at 2.
     */
    public final boolean load(int option) {
        prizeNames=  new String[] {"2元","4元","6元","10元"};
        GameUtils.loadImage("/res/ui/item.png");
        for(int i=0;i<prizeNames.length;i++)
        {
            if(canClaim(i)&&Game.rewardStates[i]==0)
                Game.rewardStates[i]=1; //可领取
        }
        
        prices= new int[] {3000,5000,8000,12000};
        rewards= new int[][][] {{{10,1,1}},{{36,1,1},{52,1,1},{5,0,5}},{{21,1,1},{7,0,5},{9,0,3},{10,0,2}},{{40,1,1},{44,1,1},{9,0,5},{10,0,5}}};
       
        
        return true;
    }

    
    /**
     * Money and items go in first and the game is saved to slot 0 so the record holds them. The
     * state then becomes 2 and the settings are saved so the claim persists; the message dialog
     * opens last.
     */
    public final void claimReward(int index) {
        Inventory bag = this.game.inventory;
                      
        bag.addMoney(prices[index]);
        
        if (rewards!=null)
            for(int i=0;i<rewards[index].length;i++)
            {
                bag.addItem(rewards[index][i][0], rewards[index][i][1], rewards[index][i][2]);
            }
        
        game.saveGame(0);
        Game.rewardStates[selected]=2;
        Game.saveSettings();
        showMessage(new String[] {"该奖励领取成功，谢谢支持！已保存到第一个记录存储！"},(byte) 7);
    }
    
    
    /**
     * Tiers 0 to 2 need progress of at least 2, 4 and 6 (2*(index+1)); tier 3 needs 10. Any other
     * index returns false.
     */
    private final boolean canClaim(int index){
        switch(index)
        {
            case 0:
            case 1:
            case 2:
                if(Game.progress>=(2*(index+1)))
                    return true;
                break;
            case 3:
                if(Game.progress>=10)
                    return true;
                break;
         
            default:return false;
            
        }
        return false;
    }
    
    
      
    /**
     * Builds parallel arrays: descriptions[i] is drawn in colour lineColors[i]. Every loop pass adds a
     * colour, but an item not found adds no text, which would leave the two lists misaligned.
     */
    public final void buildDescription(int index)
    {
        // The text opens and closes in the warning colour; the money line is added only for a
        // positive price.
        Vector info=new Vector();
        Vector colors=new Vector(); 
        colors.addElement(new int[] {GameUtils.colorWarn});
        info.addElement(new StringBuffer().append("为了感谢您对本游戏的支持，特对您推行大赠送，消费达").append(prizeNames[index]).append("，奖励：").toString());
        if(prices[index]>0)
        
        {
            colors.addElement(new int[] {GameUtils.colorText});
            info.addElement(new StringBuffer().append("金钱：").append(prices[index]).toString());
        }
        if (rewards!=null){
            Item2 it=null;
            for(int i=0;i<rewards[index].length;i++)
            {
                colors.addElement(new int[] {GameUtils.colorText});
                if((it=Inventory.findItem(rewards[index][i][1], rewards[index][i][0]))!=null)
                    {
                        // Kind 1 is shown with its required level read through Equipment; other
                        // kinds show the count from the triple.
                        if(it.kind == 1)
                        info.addElement(new StringBuffer().append(it.name).append("(").append(((Equipment)it).requiredLevel).append("级)--").append(it.description).toString());
                        else
                        info.addElement(new StringBuffer().append(it.name).append(rewards[index][i][2]).append("个").toString());
                    }
            }
        }
       
        colors.addElement(new int[] {GameUtils.colorWarn});
        
        // The closing line follows the claim state; any state other than 0 or 2 shows the claim
        // prompt.
        switch(Game.rewardStates[index])
        {
            case 0:info.addElement("(-未获得-)");
                break;
            case 2://已领取
                info.addElement("(-已领取-)");
                break;
            default:
                info.addElement("按确定键领取！");
                break;
        }
        descriptions = new String[info.size()];
        for(int i=0;i<info.size();i++)
        {
            descriptions[i]=(String)info.elementAt(i);
        }
        
        
        lineColors = new int[colors.size()];
        for(int i=0;i<colors.size();i++)
        {
            lineColors[i]=((int[])colors.elementAt(i))[0];
        }
    }
    
     /**
      * An unknown state returns the bare tier name.
      */
     private final String getPrizeLabel(int index)
     {
         String desc=prizeNames[index];
         switch(Game.rewardStates[index])
         {
           case 0:
            desc=new StringBuffer().append(desc).append("奖励(未获得)").toString();
            break;
           case 1:
            desc= new StringBuffer().append(desc).append("奖励(可领取)").toString();
            break;
           case 2:
            desc= new StringBuffer().append(desc).append("奖励(已领取)").toString();
            break;
         }
         return desc;
     }
    
    
   /**
    * Rows sit lineCap plus one font height apart below the origin, e.g. 10 + 16 = 26 pixels with a
    * 16-pixel font. The selected row has its own colour; other rows are coloured by claim state.
    */
   public final void drawList(Graphics g, int lineCap) {
       String desc;
       for (int i = 0; i < prizeNames.length; i++) {
          desc=getPrizeLabel(i);
         
          if (i== selected)
                   g.setColor(16737792);
          else
          {
               g.setColor(16777199);
               if(Game.rewardStates[i]==1)
               g.setColor(GameUtils.colorHeader);
               else
               if(Game.rewardStates[i]==2)
               g.setColor(GameUtils.colorWarn);
                            
          }
   
          g.drawString(desc,originX, originY+( lineCap + g.getFont().getHeight()) *i, 
                         0);
        }                       
    }
   
    private final void drawScrollable(Graphics g, String[] scrollingList, int[] contentColors) {
        // Text area height, e.g. a 16-pixel font gives 290 - 32 - 20 = 238; the text starts one
        // font height below 20.
        this.viewHeight = (290 - 2 * g.getFont().getHeight()) - 20;
        int y = 20 + g.getFont().getHeight();
        this.contentHeight = GameUtils.drawTextLines(g,scrollingList, 10, y, 240 - 20,
                                          this.viewHeight, contentColors,this. scrollOffset);
        if (this.contentHeight > 0) {
            if (this.arrowImage == null)
                this.arrowImage = GameUtils.loadImage("/res/ui/dirctionBuff.png");
            
            // The down arrow shows while text remains below the view, the up arrow once at least
            // one line has been scrolled; each alternates between two of the image's four frames.
            if (this.scrollOffset + this.viewHeight < this.contentHeight)
                GameUtils.drawFrame(g, this.arrowImage, 110, y + this.viewHeight + 5,
                        arrowImage.getWidth() >> 2, this.arrowImage.getHeight(),
                        this.animTick % 10 < 5 ? 2 : 3, 1);
            
            if (this.scrollOffset -  GameUtils.lineHeight >= 0)
                GameUtils.drawFrame(g, this.arrowImage, 130, y + this.viewHeight + 5,
                        arrowImage.getWidth() >> 2, this.arrowImage.getHeight(),
                        this.animTick % 10 < 5 ? 0 : 1, 1);
            this.animTick++;
        } else
            this.scrollOffset = 0;
    }
    
    /**
     * An open dialog takes every key. In the list, key 18 returns true, the only true result; 13
     * and 14 move the selection with wrap-around; 17 or 19 open the detail page and rebuild its
     * text. In detail, 13 and 14 scroll one line within bounds, 17 claims only a tier in state 1,
     * and 18 returns to the list.
     */
    public final boolean keyPressed(int keyCode) {
        if (this.dialogOpen) {
           dialog.keyPressed(keyCode);
           return false;
        }
        switch (state) {
          case 0: 
              switch (keyCode) {
                case 18:
                    return true;
                  
                case 13: 
                  selected--;
                  if (selected < 0)
                      selected = prizeNames.length - 1;                   
                break;
                case 14: 
                  selected++;
                  if (selected > prizeNames.length - 1)
                      selected = 0;
                break;
                case 17: 
                    case 19: 
                    this.state = 1;
                    buildDescription(selected);
                    break;
                default:
                }
                break;
                case 1: 
                    switch (keyCode) {
                    case 13: 
                      if (this.contentHeight > 0 && this.scrollOffset - GameUtils.lineHeight >= 0)
                          this.scrollOffset -= GameUtils.lineHeight;
                    break;
                    case 14: 
                      if (this.contentHeight>0&&this.scrollOffset + this.viewHeight < this.contentHeight)
                          this.scrollOffset += GameUtils.lineHeight;
                    break;
                    case 17: 
                        if(Game.rewardStates[selected]==1)
                              claimReward(selected);
                    break;
                    case 18: 
                        this.state = 0;
                    break;
                    default:
                  }
                break;
          default:
                break;
              }
        return false;
        
    }

    
    public final boolean keyHeld(int keyCode) {
        return true;
    }

    public final void update() {
        if (this.dialogOpen&&dialog!=null)
        this.dialog.update();
    }

    /**
     * The detail page fills the background and centres the tier label across 240 pixels; the left
     * button shows only for a claimable tier. The dialog is painted last so it sits over either
     * page.
     */
    public final void paint(Graphics g) {
        String
          desc;
        switch (state) {
          case 0: 
            this.drawList(g,10);
            this.drawButtons(true,true,g);
            break;
           case 1: 
            Game.frameRenderer.paintBackground( g, 0, 0, 240, 320 );
            desc=getPrizeLabel(selected);
              g.setColor(GameUtils.colorHeader);
            g.drawString(desc, (240 - g.getFont().stringWidth(desc)) >> 1, 
                         10,  0);
            this.drawScrollable(g, this.descriptions, this.lineColors);
            this.drawButtons(Game.rewardStates[selected]==1,true,g);
  
                            
        }
        if (this.dialogOpen&&dialog!=null)
            dialog.paint(g );
    }
    
      /**
       * or.png holds two frames side by side: frame 0 goes bottom-left and frame 1 bottom-right,
       * each 10 pixels from the edges of a 240x320 area.
       */
      private final void drawButtons(boolean enableLeft,boolean enableRight,Graphics g) {
          if (this.orImage == null)
              this.orImage = GameUtils.loadImage("/res/ui/or.png");
          if (enableLeft)
              GameUtils.drawFrame(g, 
                                        this.orImage, 10,
                                        320 - this.orImage.getHeight() - 10, // position
                                        this.orImage.getWidth() >> 1, this.orImage.getHeight(), // size
                                        0, 1);
          if (enableRight)
             GameUtils.drawFrame(g, 
                                      this.orImage,
                                      240 - (this.orImage.getWidth() / 2) - 10,
                                      320 - this.orImage.getHeight() - 10, 
                                      this.orImage.getWidth() >> 1,
                                      this.orImage.getHeight(), 1, 
                                      1);
        }

    
    public final void reset() {
        
    }

    
    /**
     * Confirm and back both close the dialog.
     */
    public final void confirm() {
        back();
    }

    
    public final void choose(int w, int h) {
        
    }
    
    
     /**
      * The dialog is reset but kept; with dialogOpen false it no longer gets keys or paints.
      */
     public final void back() {
        if (dialog != null)
            dialog.reset();
        this.dialogOpen =  false;
    }

    /**
     * A new TaskScreen is made on each call, with this screen as its controller.
     */
    public final void showDialog(Dialog dialog) {
        this.dialog=new TaskScreen();
        this.dialog.loadDialog(dialog);
        this.dialog.controller = this;
        this.dialogOpen =  true;
    }
        
    /**
     * kind becomes the dialog type; claimReward passes 7.
     */
    public final void showMessage(String[] info,byte kind) {
        Dialog dialog = new Dialog();
        dialog.texts=info;
        dialog.type=kind;
        showDialog(dialog);
    }
    
    public final void setOrigin(int x, int y) {
            this.originX = x;
            this.originY = y;
        }
        
}
