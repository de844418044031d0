/*
 * Keeps a Glide instance, a model loader and a resource class together; load passes this builder
 * and the given model to a new LoadRequest.
 */
package unnamed;

public final class ModelBuilder<A, T> {
    final Glide glide;
    final ModelLoader<A, T> modelLoader;
    final Class<T> resourceClass;

    ModelBuilder(Glide glide, ModelLoader<A, T> modelLoader, Class<T> resourceClass) {
        this.glide = glide;
        this.modelLoader = modelLoader;
        this.resourceClass = resourceClass;
    }

    /**
     * Creates a load request for the given model.
     */
    public LoadRequest load(Object model) {
        return new LoadRequest(this, model);

    }
}
