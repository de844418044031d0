package unnamed;

/**
 * Nil idle, Dis not connected, Ing attempting, Ed connected.
 */
public enum ConnState {Nil,/*空闲*/Dis/*无连接*/,Ing/*正尝试中*/,Ed/*已连接*/}
