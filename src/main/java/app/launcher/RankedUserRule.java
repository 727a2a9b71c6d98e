/*
 * Rule parsed from "name, summary, category, detail[, rank]", where the optional fifth token
 * selects a UserRank and its sub-types. setTopUserOnly and setHighUserOnly later change
 * getPriority; getType returns 1.
 */
package app.launcher;

import java.util.ArrayList;
import java.util.List;

public class RankedUserRule extends AvatarData {
    public enum UserRank {
        TOP_USER,
        HIGH_USER,
        TOP_AND_HIGH_USER,
    }

    /**
     * These "0.0" defaults remain when the value has fewer than four tokens.
     */
    private String category = "0.0";
    private String detail = "0.0";
    private String summary = "0.0";
    private String  name = "0.0";
    private boolean topUserOnly = false;
    private boolean highUserOnly= false;
    /**
     * Stays TOP_USER unless a fifth token names another rank.
     */
    private UserRank rank=UserRank.TOP_USER;

    public UserRank getRank() {
        return rank;
    }

    void setRank(UserRank rank) {
        this.rank = rank;
    }

    public RankedUserRule(String key, String value) {
        super(key, value);
        // Whitespace around commas is trimmed; a null value throws NullPointerException.
        String[] values = value.split("\\s*,\\s*");
        if (values != null && values.length >= 4) {
            setName(values[0]);
            setSummary(values[1]);
            setCategory(values[2]);
            setDetail(values[3]);
            List<Integer> subTypes = new ArrayList<>();
            if(values.length>4){
                // Rank names must match exactly, case included: TOP_AND_HIGH_USER gives sub-types
                // 1 and 2, TOP_USER gives 1 and HIGH_USER gives 2; any other fifth token keeps the
                // TOP_USER default without sub-types.
                if(UserRank.TOP_AND_HIGH_USER.name().equals(values[4])){
                    subTypes.add(1);
                    subTypes.add(2);
                    setRank(UserRank.TOP_AND_HIGH_USER);
                }else if(UserRank.TOP_USER.name().equals(values[4])){
                    subTypes.add(1);
                    setRank(UserRank.TOP_USER);
                }else if(UserRank.HIGH_USER.name().equals(values[4])){
                    subTypes.add(2);
                    setRank(UserRank.HIGH_USER);
                }

            }
            if(subTypes.size()>0){
                setSubTypes(subTypes);
            }
        }
    }
    @Override
    public int getPriority(){
        int priority = 4;
        // Traced outcomes: highUserOnly gives 4; otherwise TOP_AND_HIGH_USER gives 2, or 1 when
        // topUserOnly is set; TOP_USER gives 2, or stays 4 when topUserOnly is set; HIGH_USER
        // gives 1; 5 arises only for a null rank.
        if(this.highUserOnly){
                priority = 4;
        }else{
            if(rank==UserRank.TOP_AND_HIGH_USER && !topUserOnly){
                priority = 2;
            }else if(rank==UserRank.TOP_AND_HIGH_USER && !highUserOnly){
                priority = 1;
            }else if(rank==UserRank.TOP_USER && !topUserOnly){
                priority = 2;
            }else if(rank==UserRank.HIGH_USER && !highUserOnly){
                priority = 1;
            }else if(!((rank==UserRank.TOP_USER && topUserOnly) || (rank==UserRank.HIGH_USER && highUserOnly))){
                priority = 5;
            }
        }
       return priority;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public int getType() {
        return 1;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    public String getCategory(){
        return this.category;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName(){
        return this.name;
    }


    public void setTopUserOnly(boolean top5Only) {
        this.topUserOnly = top5Only;
    }

    public void setHighUserOnly(boolean h95Only) {
        this.highUserOnly = h95Only;
    }
}
