package obvifen.game.deathmatch;

import obvifen.common.Body;

import java.util.Comparator;

/**
 * Orders type-4 bodies first, type-3 last, the rest by ascending y, with hash code breaking
 * remaining ties.
 */
public class BodyComparator  implements Comparator<Body>{
  public BodyComparator(){
    
  }
  
  public int compare(Body b1, Body b2){
    if(b1.equals(b2)) return 0;
    
    if(b1.getType()==4 && b2.getType()!=4) return -1;
    if(b1.getType()!=4 && b2.getType()==4) return 1;
    
    if(b1.getType()==3 && b2.getType()!=3) return 1;
    if(b1.getType()!=3 && b2.getType()==3) return -1;
    
    if(b1.getPosition().y>b2.getPosition().y) return 1;
    if(b1.getPosition().y<b2.getPosition().y) return -1;
    
    return b1.hashCode()-b2.hashCode();
    
  }
}
