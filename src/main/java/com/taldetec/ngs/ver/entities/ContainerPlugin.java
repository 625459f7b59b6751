/*
 * Maps IR_CONTAINER_PLUGIN, a plugin id, name and selection type attached to one Container. The
 * container field is the owning side of Container.containerPlugins, which cascades all operations.
 * Plugins are therefore saved and removed through their container, but they are linked only when
 * this field is set.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A plugin chosen to run after a container's analysis.
 */
@Entity
@Table(name = "IR_CONTAINER_PLUGIN")
public class ContainerPlugin implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Plugin id kept as plain text, not a mapped reference, so no plugin row is loaded or checked.
	 */
	@Column(name = "PLUGIN_ID", length = 100)
	private String pluginId;

	@Column(name = "PLUGIN_NAME", length = 255)
	private String pluginName;

	/**
	 * Free text; no fixed set of values is enforced here.
	 */
	@Column(name = "SELECTION_TYPE", length = 100)
	private String selectionType;

	/**
	 * Owning field: it writes CONTAINER_ID, and leaving it null stores an unlinked row even if the
	 * plugin sits in the container's set.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "CONTAINER_ID")
	private Container container;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public String getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(String selectionType) {
		this.selectionType = selectionType;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
}
