// Stand-in for the ads SDK's load callback (shrunk name): b on failure, d with the loaded ad.
package d4;

import h3.m_2;

public abstract class b_2 {
    public abstract void b(m_2 error);

    public abstract void d(Object ad);
}
