/*
 * Holds one level's name, id, availability state and move counts, plus its layout data. Jackson
 * fills every field from JSON, skipping unknown properties, but the three WRITE_ONLY collections
 * are read and never written back, so serializing a container sends only the name, id, state and
 * move counts.
 */
package com.pelsano.game.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LevelContainer {

    private String levelName;

    private int levelId;
    private int state; //0 - nao disponivel, 1 - disponivel, 2-disponivel e resolvido
    private int bestMoves;
    private int playerMoves;

    /**
     * WRITE_ONLY: read from JSON, left out of serialized output.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Map<Integer, Vector2D> procedureRectanglesDim;
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private List<StateEnum> commandList;
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private List<LevelStage> levelStageList;

    @JsonCreator
    public LevelContainer() {
    }

    /** COPY CTOR */
    public LevelContainer(LevelContainer levelContainer) {
        this.levelName = levelContainer.levelName;
        this.levelId = levelContainer.levelId;
        this.state = levelContainer.state;
        this.bestMoves = levelContainer.bestMoves;
        this.playerMoves = levelContainer.playerMoves;

        this.procedureRectanglesDim = new HashMap<Integer, Vector2D>();
        this.commandList = new ArrayList<StateEnum>();
        this.levelStageList = new ArrayList<LevelStage>();
    }

    public void setBestMoves(int bestMoves) {
        this.bestMoves = bestMoves;
    }

    public void setPlayerMoves(int playerMoves) {
        this.playerMoves = playerMoves;
    }

    public int getBestMoves() {
        return bestMoves;
    }

    public int getPlayerMoves() {
        return playerMoves;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Removes every dot, so "1.2" becomes "12"; throws NullPointerException if levelName is null.
     */
    @JsonIgnore
    public String getFrontName() {
        return levelName.replace(".", "");
    }

    /**
     * True only for state 2 or above; for state 1 this is false while isUsable is true.
     */
    @JsonIgnore
    public boolean isEnabled() {
        return state > 1;
    }

    @JsonIgnore
    public boolean isUsable() {
        return state > 0;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getLevelId() {
        return levelId;
    }

    public Map<Integer, Vector2D> getProcedureRectanglesDim() {
        return procedureRectanglesDim;
    }

    public List<StateEnum> getCommandList() {
        return commandList;
    }

    public List<LevelStage> getLevelStageList() {
        return levelStageList;
    }
}
