/*
 * Maps a list item to the title of the section it belongs to.
 */
package br.com.dalmevio.android.adapter;

public interface Sectionizer<T> 
{
    public String getSectionTitleForItem(T pItem);
}
