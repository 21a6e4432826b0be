#!/bin/sh
# The example host's delete script for MountableFileResourceDriver: the argument is the driver name.
echo "delete_fs.sh: file system $1 released"
