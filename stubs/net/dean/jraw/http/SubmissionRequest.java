// Stand-in for JRAW's SubmissionRequest (not served): a post with its comment tree, optionally focused on one comment.
package net.dean.jraw.http;

public class SubmissionRequest {
    private final String id;
    private String focus;
    private Integer context;
    private Integer depth;

    private SubmissionRequest(String id) {
        this.id = id;
    }

    /** The API path and query: /comments/{id}?comment=..&context=..&depth=.. */
    public String path() {
        StringBuilder sb = new StringBuilder("/comments/").append(id).append("?sort=confidence");
        if (focus != null) sb.append("&comment=").append(HttpRequest.encode(focus));
        if (context != null) sb.append("&context=").append(context);
        if (depth != null) sb.append("&depth=").append(depth);
        return sb.toString();
    }

    public static class Builder {
        private final SubmissionRequest request;

        public Builder(String id) {
            request = new SubmissionRequest(id);
        }

        public Builder focus(String commentId) {
            request.focus = commentId;
            return this;
        }

        public Builder context(int levels) {
            request.context = levels;
            return this;
        }

        public Builder depth(int levels) {
            request.depth = levels;
            return this;
        }

        public SubmissionRequest build() {
            return request;
        }
    }
}
