#!/usr/bin/env bash
# Starts the loopback services the tests use: vsftpd on 22121 and sshd on 22122 (SFTP) and on 22
# (the tab's sftp/scp commands), all for the account garftp / garftp-pw1. State goes to /tmp/garrovo-ci.
set -eu
d=/tmp/garrovo-ci
mkdir -p $d /run/sshd /var/run/vsftpd/empty
pkill -f "$d/" 2>/dev/null && sleep 1 || true   # services left from an earlier run
id garftp >/dev/null 2>&1 || useradd -m -s /bin/bash garftp
echo 'garftp:garftp-pw1' | chpasswd
[ -f $d/host_key ] || ssh-keygen -q -t ecdsa -N '' -f $d/host_key
cat > $d/vsftpd.conf <<CONF
listen=YES
listen_ipv6=NO
listen_address=127.0.0.1
listen_port=22121
anonymous_enable=NO
local_enable=YES
write_enable=YES
local_umask=022
pasv_enable=YES
pasv_min_port=22130
pasv_max_port=22140
pasv_address=127.0.0.1
port_enable=YES
connect_from_port_20=NO
ftp_data_port=22129
secure_chroot_dir=/var/run/vsftpd/empty
pam_service_name=vsftpd
userlist_enable=NO
seccomp_sandbox=NO
background=YES
xferlog_enable=NO
CONF
for port in 22122 22; do
  cat > $d/sshd_$port <<CONF
Port $port
ListenAddress 127.0.0.1
HostKey $d/host_key
PidFile $d/sshd_$port.pid
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM yes
Subsystem sftp internal-sftp
AllowUsers garftp
CONF
  /usr/sbin/sshd -f $d/sshd_$port -E $d/sshd_$port.log || echo "sshd on port $port not started"
done
/usr/sbin/vsftpd $d/vsftpd.conf
