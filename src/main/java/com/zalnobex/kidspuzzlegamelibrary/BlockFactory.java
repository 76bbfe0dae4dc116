/*
 * Empty class whose only member is a no-argument constructor.
 */
package com.zalnobex.kidspuzzlegamelibrary;

public class BlockFactory {
    public BlockFactory(){
    }
}
