#!/usr/bin/env bash
# Makes this machine the SSH host of the analysis starter (ionreporter.remote.factory=SSH with
# ionreporter.remote.host=localhost): installs Debian's OpenSSH server and client and rsync,
# starts sshd, and lets the current user log in to localhost with a key and no questions.
set -euo pipefail
SUDO=""; [ "$(id -u)" = 0 ] || SUDO="sudo"
if ! command -v sshd >/dev/null && [ ! -x /usr/sbin/sshd ] || ! command -v rsync >/dev/null; then
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q openssh-server openssh-client rsync
fi
$SUDO mkdir -p /run/sshd
$SUDO ssh-keygen -A
pgrep -x sshd >/dev/null || $SUDO /usr/sbin/sshd
mkdir -p ~/.ssh && chmod 700 ~/.ssh
[ -f ~/.ssh/id_ed25519 ] || ssh-keygen -q -t ed25519 -N '' -f ~/.ssh/id_ed25519
grep -qxF "$(cat ~/.ssh/id_ed25519.pub)" ~/.ssh/authorized_keys 2>/dev/null \
  || cat ~/.ssh/id_ed25519.pub >> ~/.ssh/authorized_keys
chmod 600 ~/.ssh/authorized_keys
ssh-keyscan -H localhost >> ~/.ssh/known_hosts 2>/dev/null
ssh -o BatchMode=yes localhost true
