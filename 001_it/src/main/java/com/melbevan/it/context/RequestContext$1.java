package com.melbevan.it.context;
