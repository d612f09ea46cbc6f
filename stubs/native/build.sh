#!/bin/sh
# Builds the four libraries that utils.init() loads into target/native: Debian's xerces-c and zlib
# under the names the applet asks for, an empty stand-in for CMSDLL and the signing stand-in.
set -e
cd "$(dirname "$0")/../.."
lib=/usr/lib/$(gcc -dumpmachine)
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p target/native
ln -sf "$lib/libxerces-c-3.2.so" target/native/libxerces-c_3_1.so
ln -sf "$lib/libz.so.1" target/native/libzlib1.so
gcc -shared -o target/native/libCMSDLL.so -x c /dev/null
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" -o target/native/liblibSignatureForXFDL.so \
	stubs/native/libSignatureForXFDL.c -lz
