/*
 * Holds the one party shared through getInstance. memberIds lists who is in the team with the
 * leader first, formation holds up to four of those ids, and members stores the Role objects that
 * findMember searches. Adding a member appends its id to memberIds and formation together, and
 * removing takes the id out of both while its Role stays in members. write and read save and
 * restore all of this in one fixed field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

//--------------------------------------------------
// Class TeamData
//--------------------------------------------------
public final class TeamData {

	private static final TeamData instance = new TeamData();

	/**
	 * Null when the team is empty; getLeader treats index 0 as the leader.
	 */
	public int[] memberIds;
	public int[] formation;
	/**
	 * Kept apart from memberIds; removal compaction and a full formation use it to place the
	 * leader.
	 */
	public int leaderId;
	private Vector members;

	private TeamData() {
	}

	public final static TeamData getInstance() {
		return instance;
	}

	/**
	 * Creates role 1, gives it trick 27 and adds it; on an empty team it becomes leader.
	 */
	public final void initialize(GameWorld playState) {
		Role leader = Role.createRole(1);
		ItemInfo trick = Inventory.getTrick(27);
		leader.addTrick(trick);
		this.addMember(leader);
	}

	//取得队长
	public final Role getLeader() {
		// Uses memberIds[0], not leaderId.
		if (this.memberIds != null)
			return this.findMember(this.memberIds[0]);
		return null;
	}

	/**
	 * The first role added becomes leader. Later roles are appended only if their id is absent,
	 * and a role with id 1 takes over leaderId without changing memberIds order.
	 */
	public final void addMember(Role role) {
		if (memberIds == null) {
			memberIds = new int[1];
			this.leaderId = role.roleId;
			memberIds[0] = role.roleId;
			if(members==null)
			{
	            members = new Vector(1,1);
			    members.addElement(role);
			}
			else
			putMember(role);
			this.addToFormation(this.leaderId);
		} else {
			final int pos = indexOfMember(role.roleId);
			if (pos < 0) {
				int[] temp = memberIds;
				memberIds = new int[memberIds.length + 1];
				System.arraycopy(temp, 0, memberIds, 0, temp.length);
				memberIds[memberIds.length - 1] = role.roleId;
				putMember(role);
				this.addToFormation(role.roleId);
			}
			//队长赋值
			if (role.roleId == 1)
				this.leaderId = 1;
		}
	}

	/**
	 * Reuses a stored Role when one exists, so a member removed earlier comes back with its kept
	 * data; otherwise a new Role is created and stored.
	 */
	public final void addMemberById(int memberId, GameWorld playState) {
		Role member = this.findMember(memberId);
		if (member == null) {
			System.out.println("没有找到已存储数据，已新实现！");
			Role member2 = Role.createRole(memberId);
			putMember(member2);
		}
		int pos = indexOfMember(memberId);
		if (pos < 0) {
			int[] temp = memberIds;
			memberIds = new int[memberIds.length + 1];
			System.arraycopy(temp, 0, memberIds, 0, temp.length);
			memberIds[memberIds.length - 1] = memberId;
			this.addToFormation(memberId);
		}
		//队长赋值
		if (memberId == 1)
			this.leaderId = 1;
	}

	/**
	 * indexOf compares with equals, so a matching role is replaced in place rather than added
	 * twice.
	 */
	public final void putMember(Role member) {
        int pos;
        
        if ((pos = members.indexOf(member)) == -1){
            members.addElement(member);

            return;
        }
        members.setElementAt(member,pos);
	}

	private final int indexOfMember(int memberId) {
		if (memberIds == null)
			return -1;
		for (int i = 0; i < memberIds.length; i++) {
			if (memberIds[i] == memberId) {
				return i;
			}
		}

		return -1;
	}

	private final int indexOfSlot(int memberId) {
	  for (int i = 0; i < formation.length; i++) {
	      if (formation[i] == memberId)
	          return i;
	  }

	  return -1;
	}

	public final Role findMember(int memberId) {
	    if(members==null)
	        return null;
		for (int i = 0; i < members.size(); i++) {
            final Role member;
	        if((member = (Role)members.elementAt(i)).roleId==memberId)
	    
	        	return member;
	    }
        return null;      
	}

	public final int getMemberCount() {
		if (memberIds != null)
			return memberIds.length;
		return 0;
	}
	/**
	 * E.g. ids {1,5,7} with 5 removed: the slot becomes -1, compaction gives {1,7,-1}, and copying
	 * all but the last entry gives {1,7}. Removing a lone member leaves memberIds null.
	 */
	public final void removeMember(int memberId) {
	    int pos;
	    if (memberIds != null) {
        if ((pos = indexOfMember(memberId)) < 0) {
          System.out.println("没有找到相对应的角色");
          return;          
        } else {
        	this.removeFromFormation(memberId);
            if (memberIds.length == 1) {
            	if (memberIds[0] == memberId) 
            		memberIds = null;  // empty team
            	return;
            } else {
              // Preserve leader as memberIds[0] no matter what:
              memberIds[pos] = -1;
              this.compactMembers();
              int[] temp = memberIds;
              memberIds = new int[memberIds.length - 1];
              System.arraycopy(temp, 0, memberIds, 0, temp.length - 1);
            }
          }
        }	    
	}
  /**
   * A single -1 moves one place per pass and so ends up last, where removeMember cuts it off.
   */
  private final void compactMembers() {
    for (int i = 0; i < memberIds.length; i++) {
      // Swap the leader into memberIds[0].
      if (memberIds[i] != -1 && this.leaderId == memberIds[i] && i != 0) {
        int temp = memberIds[0];
        memberIds[0] = memberIds[i];
        memberIds[i] = temp;
      }

      // Fill the gap.
      if (memberIds[i] == -1 && i != memberIds.length - 1) {
        memberIds[i] = memberIds[i + 1];
        memberIds[i + 1] = -1;
      }
    }
  }
  
  /**
   * Ids are ignored once four slots are full, and duplicates are ignored too. E.g. {1,3,4} plus 6
   * gives {1,3,4,6}; with four slots leader 1 is swapped into index 1, giving {3,1,4,6}.
   */
  public final void addToFormation(int memberId) {
    if (this.formation != null && this.formation.length == 4)
    	return;
    
    if (this.formation == null) {
      this.formation = new int[1];
      this.formation[0] = memberId;
    } else {
    	int pos;
      if ((pos = indexOfSlot(memberId)) < 0) {
        this.formation = GameUtils.resizeArray(this.formation, 1);
        this.formation[this.formation.length - 1] = memberId;
      }
    }
    this.compactFormation();
  }
  
  /**
   * The freed slot is marked -1 and moved to the end before resizeArray is called with -1.
   */
  public final void removeFromFormation(int memberId) {
    if (this.formation == null)
    	return;
    if (this.formation.length == 1) {
      if (this.formation[0] == memberId)
        this.formation = null; // empty team
      return;
    } else {
    	int pos;
      if ((pos = indexOfSlot(memberId)) < 0)
    	 return;
      else {
        this.formation[pos] = -1;
        this.compactFormation();
        this.formation = GameUtils.resizeArray(this.formation, -1);
      }
    }
  }
  
  private final void compactFormation() {
    // Compact the array.
    for (int i = 0; i < this.formation.length; i++) {
      if (this.formation[i] == -1 && i != this.formation.length - 1) {
        this.formation[i] = this.formation[i + 1];
        this.formation[i + 1] = -1;
      }
    }

    // With a full formation, move the leader to slot 1:
    if (this.formation.length >= 4) {
      for (int i = 0; i < this.formation.length; i++) {
        if (this.formation[i] == this.leaderId) {
          int temp = this.formation[i];
          this.formation[i] = this.formation[1];
          this.formation[1] = temp;
          break;
        }
      }
    }
  }

	/**
	 * Order is member count as a byte, each Role, memberIds, formation, then leaderId; read must
	 * follow the same order. IO errors are only printed.
	 */
	public final static void write(DataOutputStream out, TeamData team) {
		try {
		    out.writeByte(team.members.size());
			for (int i = 0; i < team.members.size(); i++) {
			  Role.writeTo(out, (Role)team.members.elementAt(i));
			}
			ByteSerializer.writeIntArray(out, team.memberIds);
			ByteSerializer.writeIntArray(out, team.formation);
			out.writeInt(team.leaderId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces members with the roles read.
	 */
	public final static void read(GameWorld w, DataInputStream in, TeamData team) {
		try {
		    byte sz=in.readByte();
		    team.members=new Vector();
			for (int i = 0; i < sz; i++) {
			 Role role = new Role();
	            Role.readFrom(in, role);
		            team.members.addElement(role);
		
			}
			team.memberIds = ByteSerializer.readIntArray(in);
			team.formation = null; // Removes any prior formation.
			team.formation = ByteSerializer.readIntArray(in);
			team.leaderId = in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * leaderId is left as it was.
	 */
	public final void clear()
	 {
	 	memberIds = null;
	 	if(members!=null)
	 		members.removeAllElements();
	 	members = null;
	 	formation = null ;
         System.out.println("----clear---team data suceess---"); 
	 }
}
