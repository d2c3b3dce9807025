# Shared helpers of the stand-in scripts in stubs/bin. Not a real tool: it reads the stand-in
# cluster description and keeps each host's power state in the state folder.
#
# State folder: $EVTERIO_STUB_STATE, else stubs/state. On first use stubs/cluster.json is copied
# into it; every script then reads (and the power stand-ins write) that copy.
# Node context: $EVTERIO_STUB_HOST names the host a command "runs on" (set by the ssh stand-in).
import datetime
import fcntl
import json
import os
import select
import sys
import tempfile
import time

STUBS = os.path.dirname(os.path.dirname(os.path.realpath(__file__)))
BIN = os.path.join(STUBS, 'bin')
NOW = time.time()


def state_dir():
    d = os.path.abspath(os.environ.get('EVTERIO_STUB_STATE') or os.path.join(STUBS, 'state'))
    os.makedirs(d, exist_ok=True)
    if not os.path.exists(os.path.join(d, 'cluster.json')):
        with open(os.path.join(STUBS, 'cluster.json')) as f:
            _write(os.path.join(d, 'cluster.json'), f.read())
    return d


def _write(path, text):
    fd, tmp = tempfile.mkstemp(dir=os.path.dirname(path), prefix='.tmp')
    with os.fdopen(fd, 'w') as f:
        f.write(text)
    os.chmod(tmp, 0o644)
    os.replace(tmp, path)


def load():
    with open(os.path.join(state_dir(), 'cluster.json')) as f:
        return json.load(f)


def err(msg):
    sys.stderr.write(msg + '\n')


def host(c, name):
    return next((h for h in c['hosts'] if h['name'] == name), None)


def is_up(c, h):
    """Observed power: a boot (halt) delay keeps the host looking off (on) for a while."""
    since = h.get('power_changed', 0)
    if h.get('power', 'on') == 'on':
        return NOW >= since + c.get('boot_delay_s', 0)
    return NOW < since + c.get('halt_delay_s', 0)


def set_power(name, on):
    """Records a power change of host NAME in the state copy (under a lock)."""
    d = state_dir()
    with open(os.path.join(d, '.lock'), 'w') as lock:
        fcntl.flock(lock, fcntl.LOCK_EX)
        c = load()
        h = host(c, name)
        want = 'on' if on else 'off'
        if h.get('power', 'on') != want:
            h['power'] = want
            h['power_changed'] = int(NOW)
            _write(os.path.join(d, 'cluster.json'), json.dumps(c, indent=1) + '\n')


def context(c):
    """The compute host this command runs on, or None on the master / the local machine."""
    return host(c, os.environ.get('EVTERIO_STUB_HOST', ''))


def on_master(c):
    return os.environ.get('EVTERIO_STUB_HOST', '') in ('', c['master'])


def pending(job):
    return 'q' in job['state']


def slots_used(c):
    """{host: {queue: slots}} of the running jobs, for hosts that are up."""
    used = {}
    for j in c['current_jobs']:
        if pending(j):
            continue
        for hn, n in j.get('hosts', {}).items():
            h = host(c, hn)
            if h and is_up(c, h):
                q = used.setdefault(hn, {})
                q[j['queue']] = q.get(j['queue'], 0) + n
    return used


def ago(minutes):
    return NOW - 60 * minutes


def finished_times(job):
    """(submit, start, end) epochs of a finished job. A job from the last day whose times would
    fall before today's midnight is squeezed into today, so today's TORQUE accounting file holds it."""
    offs = [60 * job[k] for k in ('submitted_min_ago', 'started_min_ago', 'ended_min_ago')]
    midnight = datetime.datetime.fromtimestamp(NOW).replace(hour=0, minute=0, second=0, microsecond=0).timestamp()
    if offs[0] <= 86400 and NOW - offs[0] < midnight:
        f = (NOW - midnight) / offs[0]
        offs = [o * f for o in offs]
    return [int(NOW - o) for o in offs]


def hms(seconds):
    s = int(max(seconds, 0))
    return '%02d:%02d:%02d' % (s // 3600, s // 60 % 60, s % 60)


def consume_stdin(n=3, timeout=1.0):
    """Takes the "yes"/"y" that the Java executors write, without waiting for EOF."""
    try:
        if os.isatty(0):
            return
        if select.select([0], [], [], timeout)[0]:
            os.read(0, n)
    except (OSError, ValueError):
        pass


def run_remote(target, words, refusal):
    """ssh/plink: runs the command words with /bin/sh as if on host TARGET ([user@]host)."""
    consume_stdin()
    name = target.split('@')[-1]
    c = load()
    h = host(c, name)
    if not (name == c['master'] or (h and is_up(c, h))):
        err(refusal % name)
        sys.exit(255)
    if not words:
        err('stand-in: an interactive login is not supported; give a command')
        sys.exit(255)
    env = dict(os.environ, EVTERIO_STUB_HOST=name, EVTERIO_STUB_STATE=state_dir(),
               PATH=BIN + ':' + os.environ.get('PATH', '/usr/bin:/bin'))
    os.dup2(os.open(os.devnull, os.O_RDONLY), 0)
    os.execve('/bin/sh', ['sh', '-c', ' '.join(words)], env)
