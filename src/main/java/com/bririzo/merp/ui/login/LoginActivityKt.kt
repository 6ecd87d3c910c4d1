package com.bririzo.merp.ui.login
