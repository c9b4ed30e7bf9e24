// Stand-in for the Paper API.
package org.bukkit.entity;

public interface Interaction extends Entity {
    void setResponsive(boolean responsive);

    void setInteractionWidth(float width);

    void setInteractionHeight(float height);
}
