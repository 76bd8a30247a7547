// Stand-in for MekanismExtras' ExtraAttributeUpgradeable: marks a block that its installers can upgrade.
package com.jerry.mekextras.common.block.attribute;

import mekanism.common.block.attribute.Attribute;

public class ExtraAttributeUpgradeable implements Attribute {
}
