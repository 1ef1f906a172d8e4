#!/bin/bash
# Creates the database and user that the DBUserDataHolder tests use (idempotent).
# MariaDB must listen on 127.0.0.1:3306 with root and an empty password.
set -e
if ! mysqladmin -uroot -h127.0.0.1 -P3306 ping >/dev/null 2>&1; then
	start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
fi
for i in $(seq 30); do
	mysqladmin -uroot -h127.0.0.1 -P3306 ping >/dev/null 2>&1 && break
	sleep 1
done
mysql -uroot -h127.0.0.1 -P3306 <<'SQL'
CREATE DATABASE IF NOT EXISTS obvifen_test CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'obvifen_test'@'localhost' IDENTIFIED BY 'obvifen_test_pw';
CREATE USER IF NOT EXISTS 'obvifen_test'@'127.0.0.1' IDENTIFIED BY 'obvifen_test_pw';
ALTER USER 'obvifen_test'@'localhost' IDENTIFIED BY 'obvifen_test_pw';
ALTER USER 'obvifen_test'@'127.0.0.1' IDENTIFIED BY 'obvifen_test_pw';
GRANT ALL PRIVILEGES ON obvifen_test.* TO 'obvifen_test'@'localhost';
GRANT ALL PRIVILEGES ON obvifen_test.* TO 'obvifen_test'@'127.0.0.1';
SQL
