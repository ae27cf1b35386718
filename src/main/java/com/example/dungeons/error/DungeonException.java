/*
 * Checked exception that carries an optional detail message.
 */
package com.example.dungeons.error;

public class DungeonException extends Exception {

    public DungeonException(){
        super();
    }

    public DungeonException(final String message){
        super(message);
    }

}
