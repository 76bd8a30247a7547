// Stand-in for Mekanism's AttributeUpgradeable: marks a block that a tier installer can upgrade.
package mekanism.common.block.attribute;

public class AttributeUpgradeable implements Attribute {
}
