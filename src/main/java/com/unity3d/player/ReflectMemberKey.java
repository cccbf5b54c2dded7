/*
 * Identifies a reflected member by declaring class, name and signature, with the hash computed
 * once in the constructor; member is volatile so a value stored by one thread is seen by others.
 */
package com.unity3d.player;

import java.lang.reflect.Member;

final class ReflectMemberKey
{
    private final Class declaringClass;
    private final int hash;
    private final String name;
    private final String signature;
    public volatile Member member;

    ReflectMemberKey(Class declaringClass, String name, String signature)
    {
        this.declaringClass = declaringClass;
        this.name = name;
        this.signature = signature;
        // The hash is ((527 + class) * 31 + name) * 31 + signature with int overflow wrapping;
        // with hashes 1, 2 and 3 it is 507473.
        int i = (527 + declaringClass.hashCode()) * 31;
        int j = name.hashCode();
        hash = (j + i) * 31 + signature.hashCode();
    }

    static int getHash(ReflectMemberKey reflectmemberkey)
    {
        return reflectmemberkey.hash;
    }

    public final boolean equals(Object obj)
    {
        boolean flag;
        if(obj == this)
        {
            flag = true;
        } else
        {
            if(obj instanceof ReflectMemberKey)
            {
                ReflectMemberKey reflectmemberkey = (ReflectMemberKey)obj;
                // The stored hash is compared first as a cheap mismatch check before the string
                // and class comparisons.
                if(hash == reflectmemberkey.hash && signature.equals(reflectmemberkey.signature) && name.equals(reflectmemberkey.name) && declaringClass.equals(reflectmemberkey.declaringClass))
                {
                    flag = true;
                    return flag;
                }
            }
            flag = false;
        }
        return flag;
    }

    public final int hashCode()
    {
        return hash;
    }
}
