// Stand-in for the Paper API.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity, CommandSender {
    GameMode getGameMode();

    PlayerInventory getInventory();

    void sendMessage(Component message);
}
