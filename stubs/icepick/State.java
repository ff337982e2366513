// Stand-in for Icepick's @State (not served here): marks a field that the class's generated
// <Class>$$Icepick injector saves into and restores from the instance-state Bundle.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
