// Stand-in for the GPU filter renderer's save listener: a(path) is called once the file is written.
package com.seu.magicfilter.d.a;

public interface a_2 {
    void a(String path);
}
