/* Plain stand-in for the ad-consent SDK's request parameters and their builder a_2. */
package c.a.a.b;

public class d_2 {

    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
