/*
 * Runs each overridden FileMgr operation (copy, delete, existence check, fetch and store) while
 * holding the lock passed to the constructor. Calls made through this object therefore run one at
 * a time against any other code that holds the same Lock. The constructor passes all other
 * arguments to FileMgr unchanged.
 */
package com.drasalor.common.tools.filemanager;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.lfs3.ILFSTransferProgressListener;

import java.io.File;
import java.net.URL;
import java.util.concurrent.locks.Lock;

/**
 * FileMgr, which serializes all file operations through a lock.
 *
 */
public class BlockingFileMgr extends FileMgr
{
	private final Lock lock;

	public BlockingFileMgr(Lock lock, File cacheRoot, URL lfs_conn, String lfs_user, String lfs_pass, String dbs_user, String dbs_pass,  String[] resFormats)
	{
		super(cacheRoot, lfs_conn, lfs_user, lfs_pass, dbs_user, dbs_pass, resFormats);
		this.lock = lock;
	}
	
	/**
	 * Callers can hold this lock across several operations; whether the holding thread can then
	 * call these methods depends on the Lock being reentrant.
	 */
	public Lock getLock()
	{
		return lock;
	}

	@Override
	public void copyFile(String fromType, int fromKey, String toType, int toKey) throws ComoException
	{
		// The lock is taken before the try block, so finally unlocks only a lock that is held and
		// still releases it when the superclass throws.
		lock.lock();
		try
		{
			super.copyFile(fromType, fromKey, toType, toKey);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void delFile(String type, int key, boolean local, boolean sync) throws ComoException
	{
		lock.lock();
		try
		{
			super.delFile(type, key, local, sync);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public boolean existFile(String type, int key) throws ComoException
	{
		lock.lock();
		try
		{
			return super.existFile(type, key);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public File getFile(String type, int key, int vers, ILFSTransferProgressListener listener) throws ComoException
	{
		lock.lock();
		try
		{
			return super.getFile(type, key, vers, listener);
		}
		finally
		{
			lock.unlock();
		}	
	}

	@Override
	public void putFile(File file, String type, int key, int vers, boolean update, boolean keepInCache) throws ComoException
	{
		lock.lock();
		try
		{
			super.putFile(file, type, key, vers, update, keepInCache);
		}
		finally
		{
			lock.unlock();
		}
	}
}
