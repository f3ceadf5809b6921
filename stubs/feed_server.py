#!/usr/bin/env python3
"""Stand-in for the photo feeds' server, which can't be reached from here.

Each folder of stubs/feeds is a feed: /NAME.rss is its RSS 2.0, one item per image file, with
media:content and media:thumbnail, and /NAME/FILE serves the image. Usage: feed_server.py [PORT]
(8673, the port of the app's feed URL strings).
"""
import mimetypes
import os
import sys
from email.utils import formatdate
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape

FEEDS = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'feeds')

ITEM = '''<item><title>{title}</title><link>{url}</link><description>{title}</description>
<content:encoded>&lt;img src="{url}"/&gt;</content:encoded><pubDate>{date}</pubDate>
<media:content url="{url}" medium="image"/><media:thumbnail url="{url}"/></item>
'''
RSS = '''<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0" xmlns:media="http://search.yahoo.com/mrss/" xmlns:content="http://purl.org/rss/1.0/modules/content/">
<channel><title>{name}</title><link>{base}/{name}.rss</link><description>{name}</description>
{items}</channel></rss>
'''


class FeedHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        name = self.path.lstrip('/')
        folder = os.path.join(FEEDS, name[:-len('.rss')])
        path = os.path.join(FEEDS, name)
        if name.endswith('.rss') and os.path.isdir(folder):
            body, kind = self.feed(name[:-len('.rss')], folder).encode(), 'application/rss+xml'
        elif '..' not in name and os.path.isfile(path):
            with open(path, 'rb') as image:
                body, kind = image.read(), mimetypes.guess_type(path)[0]
        else:
            return self.send_error(404)
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def feed(self, name, folder):
        base = 'http://' + self.headers['Host']
        items = ''
        for image in sorted(os.listdir(folder)):
            items += ITEM.format(title=escape(os.path.splitext(image)[0].replace('_', ' ')),
                                 url=escape('%s/%s/%s' % (base, name, image)),
                                 date=formatdate(os.path.getmtime(os.path.join(folder, image)), usegmt=True))
        return RSS.format(name=name, base=base, items=items)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8673
    ThreadingHTTPServer(('localhost', port), FeedHandler).serve_forever()
