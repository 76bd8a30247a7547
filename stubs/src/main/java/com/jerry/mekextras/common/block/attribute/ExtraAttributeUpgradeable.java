// Stand-in for MekanismExtras' ExtraAttributeUpgradeable: a block its installers upgrade.
package com.jerry.mekextras.common.block.attribute;

import mekanism.common.block.attribute.Attribute;

public class ExtraAttributeUpgradeable implements Attribute {
}
