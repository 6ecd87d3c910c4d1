package com.bririzo.merp.ui.warehouse.teammode.viewmodel

// Sums two Ints.
internal val IntSum: (Int, Int) -> Int = { a, b -> a + b }
