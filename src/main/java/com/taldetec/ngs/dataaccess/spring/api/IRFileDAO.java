package com.taldetec.ngs.dataaccess.spring.api;

import java.util.List;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.IRFile;

/**
 * Files registered on the server (uploads, downloads, imports). T is the model type the caller
 * deals in; the DAO works on IRFile.
 */
public interface IRFileDAO<T> extends GenericDAO {

	IRFile getIRFileById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Saves the file, stamping who created or changed it.
	 */
	void saveOrUpdateIRFile(IRFile irFile, String userId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The valid file with this folder path and name, or null when there is none.
	 */
	IRFile getValidIRFileByPathAndName(String filePath, String fileName) throws GRDatabaseException;

	/**
	 * The folder paths, under the given folder, of the valid files of the media types that users
	 * of the organization registered.
	 */
	List<String> getFilePaths(String folderPath, List<String> mediaTypes, String organizationId)
			throws GRDatabaseException;
}
