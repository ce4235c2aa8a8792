/*
 * Wraps two StackHelper operations as a Function: when kind is 0, the input is cast to HeadAdapter
 * and passed with owner to transform, and any other kind uses transformDefault.
 */
package app.adapter;

import app.helper.StackHelper;
import java.util.function.Function;

public final class SwitchFunction implements Function {
  public final int kind;
  public final StackHelper owner;

  public SwitchFunction(StackHelper owner,int kind){
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final Object apply(Object input){
    switch(kind){
      case 0:
      return StackHelper.transform(owner, (HeadAdapter)input);
      default:
      return StackHelper.transformDefault(owner, (HeadAdapter)input);
    }
  }

}
