/*
 * Holds one two-choice article: its title, author, creation time, a choice code and two
 * SelectionInfo options. The vote values are all derived from the two options. getTotalVote sums
 * both vote counts, and the percentage getters divide by that sum. addChoice bumps one option in
 * place, so both selections must be set before any of these is called. getTimeFromNow turns
 * createTime into a relative-age label.
 */
package me.thisone.app.model;

import java.io.Serializable;

public class ArticleInfo implements Serializable {

    public ArticleInfo() {
        choice = -1;
    }
	public ArticleInfo(String topic) {
        this.title = topic;
	}

    public SelectionInfo getSelectionOne() {
        return selectionOne;
    }

    public void setSelectionOne(SelectionInfo selectionOne) {
        this.selectionOne = selectionOne;
    }

    public SelectionInfo getSelectionTwo() {
        return selectionTwo;
    }

    public void setSelectionTwo(SelectionInfo selectionTwo) {
        this.selectionTwo = selectionTwo;
    }

    private SelectionInfo selectionOne;
    private SelectionInfo selectionTwo;

    private String id;
	private String title;
	private UserInfo user;
	/**
	 * Every constructor leaves this at -1. The only codes addChoice acts on are 0 and 1.
	 */
	private int choice = -1;
	private long createTime;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public UserInfo getUser() {
		return user;
	}
	public void setUser(UserInfo user) {
		this.user = user;
	}
	public int getChoice() {
		return choice;
	}
	public void setChoice(int choice) {
		this.choice = choice;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

    public int getPercentOne() {
        // Each percentage is rounded half up on its own, so the pair can sum to 101. For example,
        // votes of 1 and 7 give 12.5, rounded to 13, and 87.5, rounded to 88. A total of zero
        // returns 0 instead of dividing by zero.
        return getTotalVote() <= 0 ? 0 : (int)Math.round(selectionOne.getVoteCount() * 100.0 / getTotalVote() );
    }

    public int getPercentTwo() {
        return getTotalVote() <= 0 ? 0 : (int)Math.round(selectionTwo.getVoteCount() * 100.0 / getTotalVote() );
    }

    public void addChoice(int choice) {
        // Code 0 votes for selectionOne and code 1 for selectionTwo. Any other code changes
        // nothing, and the choice field is never updated here.
        if (choice == 0) {
            selectionOne.addVote();
        } else if(choice == 1) {
            selectionTwo.addVote();
        }
    }

    public int getTotalVote(){
        return selectionOne.getVoteCount() + selectionTwo.getVoteCount();
    }

    public String getTimeFromNow() {
        long currentTime = System.currentTimeMillis();
        // Counts whole minutes, truncated. A createTime in the future gives a negative count,
        // which falls into the first branch. Months count as 30 days and years as 365, so 50 days
        // is 72000 minutes, and 72000 / 43200 gives 1 month ago.
        long miniutes = (currentTime - getCreateTime()) / (1000 * 60);
        if (miniutes <= 0) {
            return "0分钟前";
        } else if (miniutes < 60) {
            return String.format("%d分钟前", miniutes);
        } else if (miniutes < 60 * 24) {
            return String.format("%d小时前", miniutes / 60);
        } else if (miniutes < 60 * 24 * 30) {
            return String.format("%d天前", miniutes / (60 * 24));
        } else if (miniutes < 60 * 24 * 365) {
            return String.format("%d月前", miniutes / (60 * 24 * 30));
        } else {
            return String.format("%d年前", miniutes / (60 * 24 * 365));
        }
    }
}
