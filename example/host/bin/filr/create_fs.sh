#!/bin/sh
# The example host's create script for MountableFileResourceDriver: arguments are the driver name and its root.
echo "create_fs.sh: file system $1 ready at $2"
