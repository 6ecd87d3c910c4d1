package com.bririzo.merp.ui.rfid.handler.impl.eltalia
