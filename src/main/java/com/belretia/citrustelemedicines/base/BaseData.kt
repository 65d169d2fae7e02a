package com.belretia.citrustelemedicines.base

/**
 * Marks the models that RecyclerAdapter shows and hands back to its OnItemClickListener.
 */
interface BaseData
