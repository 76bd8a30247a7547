// Stand-in for FML's ModContainer: what the loader hands a mod's constructor; the mod reads nothing of it.
package net.neoforged.fml;

public class ModContainer {
}
