/*
 * Groups ChunkData items by id in a HashMap of lists. Add appends to the list for an id and
 * creates the list on first use. GetChunkDatas copies that list into a new array in insertion
 * order.
 */
package com.drasalor.common.tools.misc.chunker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Chunker<ID, V> {

  private final Map<ID, ArrayList<ChunkData>> map = new HashMap<ID, ArrayList<ChunkData>>();

  public Chunker() {
  }

  public void add(ID chunkId, ChunkData data) {
    ArrayList<ChunkData> list = map.get(chunkId);
    if (list == null) {
      list = new ArrayList<ChunkData>();
      map.put(chunkId, list);
    }

    list.add(data);
  }

  public Set<ID> getChunkIds() {
    return map.keySet();
  }

  public ChunkData[] getChunkDatas(ID chunkId) {
    ChunkData[] datas = null;
    ArrayList<ChunkData> list = null;

    list = map.get(chunkId);
    if (list != null) {
      datas = (ChunkData[]) list.toArray(new ChunkData[list.size()]);
    } else {
      // An id that was never added yields an empty array, never null.
      datas = new ChunkData[0];
    }

    return datas;
  }
}
