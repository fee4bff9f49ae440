// Stand-in for JRAW's CommentNode (not served): a comment with its replies; the root holds the top-level comments.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayList;
import java.util.List;

public class CommentNode {
    private final Comment comment;
    private final int depth;
    private final List<CommentNode> children = new ArrayList<>();

    /** replies: a Listing of t1 children, or "" for none. */
    public CommentNode(Comment comment, int depth, JsonNode replies) {
        this.comment = comment;
        this.depth = depth;
        for (JsonNode child : replies.path("data").path("children")) {
            JsonNode data = child.get("data");
            children.add(new CommentNode(new Comment(data), depth + 1, data.path("replies")));
        }
    }

    public Comment getComment() {
        return comment;
    }

    public int getDepth() {
        return depth;
    }

    /** Every comment below this node, in display order. */
    public List<CommentNode> walkTree() {
        List<CommentNode> all = new ArrayList<>();
        for (CommentNode child : children) {
            all.add(child);
            all.addAll(child.walkTree());
        }
        return all;
    }
}
