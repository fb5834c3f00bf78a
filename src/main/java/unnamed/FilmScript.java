/*
 * Steps through a film script with one command per line, loaded from /res/film/script<id>.txt and
 * split on CRLF. A caller checks hasNext, then calls nextLine to parse the line at position into
 * command and args and advance; seek moves position by a relative amount. While lines are handled
 * here: runWhile tests the condition through evalCondition and evalFunctionValue, which ask the
 * ScriptRunner for sprite frame or sequence values. It then runs the lines gathered by readBlock
 * through the runner and moves position back to the while line. loadBinary reads an encoded form
 * into opcodes and binaryLines, which hasNext and args use only in binary mode.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class FilmScript {
    /**
     * Set by parseLine to the text before the first colon.
     */
    public String command;
    private String[] args;
    private String[] lines;
    /**
     * Index of the next line to read; nextLine, seek, readBlock and runWhile all move it.
     */
    public int position;
    private ScriptRunner runner;
    
    /**
     * Never set to true anywhere here, so the constructor always loads the text form and hasNext,
     * args and nextLine work on lines.
     */
    private boolean binary=false;
    public String[][] binaryLines;
    public short[] opcodes;
    
    
    public final void loadBinary(String resourceName) {
        try {
            byte[] data;
            // A missing resource leaves binaryLines and opcodes null, and hasNext would then throw
            // in binary mode.
            if ((data = GameUtils.readResource(resourceName)) == null) {
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Layout: a short record count, then for each record a short opcode, a byte argument
            // count and that many arguments.
            short count = in.readShort();
            binaryLines = new String[count][];
            opcodes = new short[count];
            for (int i = 0; i < count; i++) {
                opcodes[i] = in.readShort();
                byte argCount = in.readByte();
                if (argCount != 0) {
                    // With zero arguments the row stays null, so args returns null for that
                    // opcode.
                    binaryLines[i] = new String[argCount];
                    for (int j = 0; j < argCount; j++) {
                        byte tag = in.readByte();
                        // Tag 0 means a short stored as its decimal text; any other tag is the
                        // char count of a string whose chars are each XORed with 0x67.
                        if (tag == 0) {
                            binaryLines[i][j] = new StringBuffer().append("").append(in.readShort()).toString();
                        } else {
                            binaryLines[i][j] = "";
                            for (int s = 0; s < tag; s++) {
                                StringBuffer sb = new StringBuffer();
                                sb.append(binaryLines[i][j]);
                                char cc = in.readChar();
                                sb.append((char)(cc ^ 0x67));
                                binaryLines[i][j] = sb.toString();
                            }
                        }
                    }
                }
            }
            in.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }         
    /**
     * Only the text script is loaded here; parsing of the first line waits until nextLine or parseLine
     * is called.
     */
    public FilmScript(int id,ScriptRunner runner) {
    	 this.runner =  runner;
    	 position=0;
         if(binary==false)
         {
	         PropertyFile properties = PropertyFile.open(new StringBuffer().append("/res/film/script").append(id).append(".txt").toString());
	         lines = GameUtils.splitString(properties.content.toString(), "\r\n");
         }
         else
         {
        	 loadBinary(new StringBuffer().append("/res/film/script").append(id).toString());
         }
         
    }
    public final boolean hasNext() {
        if (binary) {
            if (position <= opcodes.length - 1) {
                return true;
            }
            return false;
        }
        if (position <= lines.length - 1) {
            return true;
        }
        return false;
    }
    /**
     * In text mode this returns the args of the line last parsed, not of the line at position.
     */
    public final String[] args() {
        if (binary) {
            return binaryLines[position];
        }
        return args;
    }
    /**
     * No bounds check; going past the end just makes hasNext and nextLine report false.
     */
    public final void seek(int lines) {
        position += lines;
    }
    /**
     * The line at position is parsed before position advances, so after a true return command and
     * args describe that line and position points at the next one.
     */
    public final boolean nextLine() {
        if (position <= lines.length-1) {
            parseLine(lines[position]);
            position++;
            return true;
        }
        return false;
    }
    /**
     * Returns the index of the operator the text starts with. The search runs from the end of
     * operators, so ">=5" matches ">=" (index 3) before ">".
     */
    private final int operatorIndex(String operator) {
        for (int i = operators.length - 1; i >= 0; i--) {
            if (operator.startsWith(operators[i])) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Start and end keywords per block type; readBlock's blockType indexes the rows, so runWhile's
     * 2 selects while/endWhile.
     */
    private static final String[][] blockKeywords = new String[][]{{"init","endInit"},{"syn","endSyn"},{"while","endWhile"}};
    private static final short[][] defaultValues={{0, 0} , {0, 0},{0, 0}};
    public final String[] readBlock(int blockType) { //读取块起始关键字与结束关键字之间的指令
        if (lines[position].startsWith(blockKeywords[blockType][0])) {
            int end=position+1;
            for (int i=end;i<lines.length;i++)
            {
                if (lines[i].startsWith(blockKeywords[blockType][1]))
                {
                    end=i;
                    break;
                }
                
            }
            if ((end-position) >=2) {
                String[] block = new String[(end-position)-1];
                for (int j = 0; j < block.length; j++) {
                    block[j] = lines[j + position + 1];
                }
                position = end+1;
                return block;
            }
        }
        return null;
    }
    /**
     * The condition starts at column 6, after "while" plus one separator, e.g.
     * "while:getSpriteFrame(1,2)=3" gives "getSpriteFrame(1,2)=3".
     */
    public final void runWhile() {
        String condition=lines[position].substring(6, lines[position].length());
        int oldPos = position;
        // A true condition runs every body line once, each parsed and handed to the runner, then
        // sets position back to the while line so later reading comes back to it.
        if (evalCondition(condition)) {
            String[] block;
       		if((block=readBlock(2))!=null)
       		{		
       
	            for(int i=0;i<block.length;i++)
	                {             
		                parseLine( block[i] );
		                runner.runScriptLine(command);
	                }
            }
            position=  oldPos;
            parseLine(command);
           
        }
        else 
        {
            // A false condition steps past the while line and scans forward to a line exactly
            // equal to endWhile, leaving position on it; running off the end prints an error and
            // returns.
            position++;
            while(position > lines.length - 1 || lines[position].equals(blockKeywords[2][1]) == false)
            {
                if (position > lines.length - 1) {
                    position++;
                    System.out.println(new StringBuffer().append("Script error!").append("Not find “endWhile”!").toString());
                    return;
                }
                position++;
            }
            return;
        }
        
        
    }
  
    public final boolean evalCondition(String condition) {
        System.out.println(new StringBuffer().append("isCondition  ").append(condition).toString());
        // The left side runs up to and including the first ')', the operator follows it and the
        // rest is the right side. E.g. "getSpriteFrame(1,2)>=3" gives pos 18, left
        // "getSpriteFrame(1,2)", operator index 3 and right "3".
        int pos=condition.indexOf(")");          
        String left=condition.substring(0, pos+1);
        int oppos=operatorIndex(condition.substring(pos+1,condition.length()));
        if(oppos==-1)
        {
            System.out.println("math code error!");
            return false;
        }
        final int leftValue=evalFunctionValue(left);
        String right=condition.substring(pos+operators[oppos].length()+1,condition.length());
        final int rightValue=evalFunctionValue(right);
        // -100 means the right side is not a function call, so it is read as true (left > 0),
        // false (left <= 0) or an integer compared under the operator. When both sides are calls,
        // only equality is tested, whatever the operator.
        if(rightValue==-100)
            {
                if(right.equals("true")){
                    if(leftValue>0)
                    return true;
                    else
                    return false;
                }else if(right.equals("false"))
                {
                    if(leftValue<=0)
                    return true;
                    else
                    return false;
                }else{
                    switch(oppos)
                    {
                        case 0:
                                if (Integer.parseInt(right) == leftValue) {
                            return true;
                            }
                            else
                            {
                                return false;
                            }
                        case 1:
                            if(leftValue>Integer.parseInt(right))
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        case 2:
                            if(leftValue<Integer.parseInt(right))
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        case 3:
                            if(leftValue>=Integer.parseInt(right))
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        case 4:
                            if(leftValue<=Integer.parseInt(right))
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        case 5:
                            if(leftValue!=Integer.parseInt(right))
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                    }
                    return false;
                }
            
        }
        else{
            if(leftValue==rightValue)
                return true;
            else
                return false;
        }
    
    }
    /**
     * Order matters for operatorIndex: each two-character operator sits after the one-character
     * operator it starts with, and the search runs backwards.
     */
    private static String[] operators = new String[]{"=", ">", "<", ">=", "<=", "!="};
    /**
     * Returns -100 for text without parentheses or with an unknown function name; evalCondition
     * uses that value to tell literals from calls. Arguments are split on commas and parsed as
     * integers, e.g. "getSpriteAction(2,0)" asks the runner for getAnimSequence(2,0).
     */
    public final int evalFunctionValue(String functionCode) {
        
        // Surrounding spaces are dropped so that they do not become part of the function name.
        functionCode = functionCode.trim();
        System.out.println(new StringBuffer().append(" getFunctionValue ").append(functionCode).toString());
        int p1=functionCode.indexOf("(");
        int p2=functionCode.indexOf(")");
        if(p1==-1||p2==-1)
        {
            System.out.println(new StringBuffer().append("Yeah!").append(functionCode).append(" is not function!").toString());
            return -100;
        }
        String functionName=functionCode.substring(0,p1);
        String values=functionCode.substring(p1+1, p2);
        String []value=GameUtils.splitString(values, ",");
        if(functionName.equals("getSpriteFrame"))
        {
            return runner.getAnimFrame(Integer.parseInt(value[0]),Integer.parseInt(value[1]));
        }
        else if(functionName.equals("getSpriteAction"))
        {
            return runner.getAnimSequence(Integer.parseInt(value[0]), Integer.parseInt(value[1]));
        }
        return -100;
    }
    /**
     * Releases the loaded text lines by clearing the reference.
     */
    public final void finish() {
    	lines  = null;
    }
    /**
     * Splits on ':' into the command and comma-separated args; a line without ':' gets null args.
     * E.g. "move:1,2" gives command "move" and args {"1","2"}.
     */
    public final void parseLine(String line) { //脚本命令
        String[] tokens;
        if ((tokens = GameUtils.splitString(line, ":")).length < 2) {
            command = tokens[0];
            args = null;
          } else {
            command = tokens[0];
            args = GameUtils.splitString(tokens[1], ",");
          }
    }
}
