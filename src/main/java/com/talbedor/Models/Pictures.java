/*
 * Pairs a picture's numeric id with the path of its image.
 */
package com.talbedor.Models;

/**
 * A picture attached to a chat message.
 */
public class Pictures {
    public int PictureId;
    public String ImagePath;
}
