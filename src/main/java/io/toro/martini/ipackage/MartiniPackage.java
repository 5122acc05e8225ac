package io.toro.martini.ipackage;

import io.toro.martini.ipackage.exception.FeatureNotSupported;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A package: its name, its parent packages and the features that its components give it, kept
 * by their class.
 */
public final class MartiniPackage {

    private final String name;
    private final List<MartiniPackage> parentPackages;
    private final Map<Class<? extends Feature>, Feature> features = new ConcurrentHashMap<>();

    public MartiniPackage(final String name, final List<MartiniPackage> parentPackages) {
        this.name = name;
        this.parentPackages = ImmutableList.copyOf(parentPackages);
    }

    public String getName() {
        return name;
    }

    public List<MartiniPackage> getParentPackages() {
        return parentPackages;
    }

    /**
     * @throws FeatureNotSupported when this package has no feature of that class
     */
    public <T extends Feature> T getFeature(final Class<T> featureType) {
        Feature feature = features.get(featureType);
        if (feature == null) {
            throw new FeatureNotSupported(name, featureType);
        }
        return featureType.cast(feature);
    }

    public void addFeature(final Feature feature) {
        features.put(feature.getClass(), feature);
    }

    public void removeFeature(final Class<? extends Feature> featureType) {
        features.remove(featureType);
    }
}
