/*
 * Fixed-answer repository: get returns "y" for text id 1, "ZZ" for text id 2 and null otherwise,
 * whatever the resource id.
 */
package com.drasalor.common.resource;

import com.drasalor.common.resource.repository.CMResourceRepository;

class CMResourceTestRepository implements CMResourceRepository
{
    final CMResourceTest test;

    CMResourceTestRepository(CMResourceTest test)
    {
        this.test = test;
    }

    @Override
    public String get(int resourceId, int textId)
    {
        switch (textId)
        {
            case 1:
                return "y";
            case 2:
                return "ZZ";
        }
        return null;
    }

    /**
     * Stores nothing, so texts put here are not returned by get.
     */
    @Override
    public void put(int resourceId, int textId, String text)
    {
    }
}
