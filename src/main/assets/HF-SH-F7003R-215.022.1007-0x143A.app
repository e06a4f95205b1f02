placeholder firmware HF-SH-F7003R 215.022.1007
~~~~~~~~~~~~~U