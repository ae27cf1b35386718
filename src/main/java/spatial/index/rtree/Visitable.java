package spatial.index.rtree;

/**
 * Base for visitable nodes
 */
public interface Visitable {}
