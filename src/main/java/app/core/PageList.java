/*
 * Keeps an ordered list of PageManager pages plus a cursor, index and current, that stepping,
 * selecting, inserting, removing and swapping move. Most operations leave current equal to
 * pages.get(index); setPages and clear only reset index to -1, and a following next() picks, or on
 * an empty list creates, the page at 0. Most out-of-range requests return null and change nothing,
 * and the flag setters pass one value to every page.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageList {

  private List<PageManager> pages;
  private PageManager current;
  private int index;

  public PageList() {
    reset();
  }

  public List<PageManager> getPages() {
    return pages;
  }

  /**
   * Refuses to remove the only page. Afterwards the cursor stays on the same page when it sat
   * after the removed one, else keeps its slot, clamped to the new end: with [A,B,C] at index 2,
   * remove(0) gives index 1 (C) and remove(2) gives index 1 (B).
   */
  public PageManager remove(int index) {
    if (pages.size() == 1) {
      return null;
    }

    if (index >= 0 && index <= pages.size() - 1) {
      pages.remove(index);
      if (this.index <= index) {
        if (this.index > pages.size() - 1) {
          this.index = pages.size() - 1;
        }
      } else if (this.index > index) {
        this.index--;
      }

      current = pages.get(this.index);
      return current;
    } else {
      return null;
    }
  }

  /**
   * Swaps rather than moves, and only index2 is range-checked; the page that was at index1 becomes
   * current at index2, so [A,B,C] with move(0,2) gives [C,B,A] with A current at 2.
   */
  public PageManager move(int index1, int index2) {
    if (index2 < 0 || index2 > pages.size() - 1) {
      return null;
    } else {
      Collections.swap(pages, index1, index2);
      current = pages.get(index2);
      this.index = index2;
    }

    return current;
  }

  public PageManager insert(int index, boolean after) {
    if (after) {
      // With after set, index may equal size, which appends; without it, index must name an
      // existing slot.
      if (index < 1 || index > pages.size()) {
        return null;
      }
    } else {
      if (index < 0 || index > pages.size() - 1) {
        return null;
      }
    }

    PageManager temp;
    if (after) {
      temp = new PageManager();
      if (index >= pages.size()) {
        pages.add(temp);
      } else {
        pages.add(index, temp);
      }
    } else {
      temp = new PageManager();
      pages.add(index, temp);
    }

    // A page inserted at or next to the cursor becomes current; one inserted further before it
    // shifts the cursor up so the same page stays current, e.g. cursor 5 and insert at 2 give
    // cursor 6. Inserts further after the cursor change neither index nor current.
    if (Math.abs(this.index - index) <= 1) {
      this.index = index;
      current = temp;
    } else if (index < this.index) {
      this.index++;
      current = pages.get(this.index);
    }

    return current;
  }

  public void setPages(List<PageManager> pages) {
    this.pages = pages;
    index = -1;
  }

  public void setMovable(boolean movable) {
    for (PageManager temp : pages) {
      temp.setMovable(movable);
    }
  }

  public PageManager current() {
    return current;
  }

  public void setOneWay(boolean oneWay) {
    for (PageManager temp : pages) {
      temp.setOneWay(oneWay);
    }
  }

  public PageManager get(int index) {
    if (index < 0 || index > pages.size() - 1) {
      return null;
    } else {
      return pages.get(index);
    }
  }

  public void clear() {
    pages = new ArrayList<PageManager>();
    index = -1;
  }

  public void setRotatable(boolean rotatable) {
    for (PageManager temp : pages) {
      temp.setRotatable(rotatable);
    }
  }

  public PageManager select(int index) {
    if (index < 0 || index > pages.size() - 1) {
      return null;
    } else {
      current = pages.get(index);
    }

    this.index = index;
    return current;
  }

  public int currentIndex() {
    return index;
  }

  public void setScalable(boolean scalable) {
    for (PageManager temp : pages) {
      temp.setScalable(scalable);
    }
  }

  public void reset() {
    pages = new ArrayList<PageManager>();
    index = -1;

    next();
  }

  public PageManager next() {
    // Forward stepping stops at index 2047, so next() never grows the list past 2048 pages; at the
    // end of the list it appends a fresh page instead of failing.
    if (index == 2047) {
      return current;
    }

    if (index == pages.size() - 1) {
      current = new PageManager();
      pages.add(current);
    } else {
      current = pages.get(index + 1);
    }

    index++;
    return current;
  }

  public PageManager previous() {
    if (index == 0) {
      return current;
    }

    current = pages.get(index - 1);
    index--;
    return current;
  }

  public int size() {
    return pages.size();
  }

}
